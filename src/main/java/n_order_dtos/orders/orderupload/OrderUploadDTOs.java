/*
 * Result of an order upload: the number of accepted rows and the id of the error sheet for
 * rejected rows, which may be null.
 */
package n_order_dtos.orders.orderupload;

import lombok.AllArgsConstructor;
import lombok.Data;

public interface OrderUploadDTOs
{

  @AllArgsConstructor
  @Data
  final class OrderUploadResponse
  {
    private final int uploadedRows;
    private final String errorSheetId;
  }
}
