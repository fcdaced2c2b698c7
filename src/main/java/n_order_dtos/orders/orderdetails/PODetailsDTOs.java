/*
 * Types for the PO breakdown of one order line and for drilling from one PO and color into
 * quantities per size. The list comes back wrapped in PODetailsListingDTO and is exposed as
 * PODetailsListingViewDTO. Each PODetailsDTO's colorLevelHash is what a caller sends back in
 * ColorToSizeWiseQuantitiesRequestDTO to get that row's size split.
 */
package n_order_dtos.orders.orderdetails;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

public interface PODetailsDTOs
{

  @AllArgsConstructor
  @Data
  final class PODetailsViewRequestDTO
  {
    private final long otlId;
  }

  @AllArgsConstructor
  @Data
  final class PODetailsDTO
  {
    private final String poNumber;
    private final String color;
    /**
     * Opaque key for one PO and color, meant to be passed unchanged into
     * ColorToSizeWiseQuantitiesRequestDTO.
     */
    private final String colorLevelHash;
    private final int quantity;
  }

  @AllArgsConstructor
  @Data
  final class PODetailsListingDTO
  {
    private final List<PODetailsDTO> poDetails;

    public PODetailsListingViewDTO toPoDetailsListingViewDTO() {
      // The Lombok constructor stores the same list reference, so the listing and its view share
      // one list.
      return new PODetailsListingViewDTO(poDetails);
    }
  }

  @AllArgsConstructor
  @Data
  final class PODetailsListingViewDTO
  {
    private final List<PODetailsDTO> poDetails;
  }

  @AllArgsConstructor
  @Data
  final class ColorToSizeWiseQuantitiesRequestDTO
  {
    private final String colorLevelHash;
  }

  @AllArgsConstructor
  @Data
  final class ColorToSizeWiseQuantitiesResponseDTO
  {
    private final String color;
    /**
     * Keyed by size name; in the tests, the values for one PO and color add up to that
     * PODetailsDTO's quantity.
     */
    private final Map<String, Integer> sizeWiseQuantities;
  }
}
