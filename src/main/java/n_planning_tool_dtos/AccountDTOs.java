/*
 * Wraps an account id; toString replaces Lombok's generated text with the bare number, so 42
 * prints as 42.
 */
package n_planning_tool_dtos;

import lombok.AllArgsConstructor;
import lombok.Data;

public interface AccountDTOs
{

  @AllArgsConstructor
  @Data
  final class AccountId
  {
    private final long id;

    @Override
    public String toString() {
      return String.valueOf(id);
    }
  }
}
