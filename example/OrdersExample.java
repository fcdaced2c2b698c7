// Makes OrdersRestService the way a Play application does, uploads an order file and lists the account's orders.
// Arguments: accountId byUser orderFile
import java.io.File;

import ixsaza.orders.OrderUploadAndDownloadDTOs.OrderUploadRequestDTO;
import ixsaza.orders.OrdersRestService;

import n_order_dtos.orders.orderlisting.OrderListingDTOs.OrderListingRequestDTO;

import n_planning_tool_dtos.AccountDTOs.AccountId;

import play.Application;
import play.inject.guice.GuiceApplicationBuilder;
import play.libs.Json;

public class OrdersExample
{
  public static void main(String[] args)
  {
    // Building through Guice gives OrdersRestService the same injected dependencies and
    // configuration that a running Play application would give it.
    Application application = new GuiceApplicationBuilder().build();
    try {
      OrdersRestService orders = application.injector().instanceOf(OrdersRestService.class);
      // args[0] must parse as a long, or NumberFormatException is thrown here; being inside try,
      // the application is still stopped.
      AccountId accountId = new AccountId(Long.parseLong(args[0]));
      OrderUploadRequestDTO upload = new OrderUploadRequestDTO(args[1], new File(args[2]));
      // join blocks until the upload has finished, so the listing on the next line already sees
      // the uploaded orders.
      System.out.println(Json.toJson(orders.uploadOrder(accountId, upload).toCompletableFuture().join()));
      // A null search text is what the tests also pass to list all of the account's orders.
      System.out.println(Json.toJson(orders.getOrders(accountId, new OrderListingRequestDTO(null)).toCompletableFuture().join()));
    } finally {
      // Runs even when an argument or a service call fails, so the application's resources are
      // always released.
      play.api.Play.stop(application.asScala());
    }
  }
}
