/*
 * Request for the sample order template; fileName reappears in the download's Content-Disposition
 * filename.
 */
package n_order_dtos.orders.ordertemplate;

import lombok.AllArgsConstructor;
import lombok.Data;

public interface OrderTemplateDownloadDTOs
{

  @AllArgsConstructor
  @Data
  final class OrderTemplateDownloadRequestDTO
  {
    private final String fileName;
  }
}
