/*
 * Loads the Typesafe config once, when the class is initialized, and returns string settings by
 * path; Config.getString throws if the path is absent.
 */
package util;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

public class Configurations
{
  private static final Config config = ConfigFactory.load();

  public static String getString(final String path) {
    return config.getString(path);
  }
}
