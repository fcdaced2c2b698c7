/*
 * Outcome of a write call: a success flag and a human-readable message.
 */
package n_planning_tool_dtos;

import lombok.AllArgsConstructor;
import lombok.Data;

public interface ResponseDTOs
{

  @AllArgsConstructor
  @Data
  final class ResponseDTO
  {
    private final boolean success;
    private final String message;
  }
}
