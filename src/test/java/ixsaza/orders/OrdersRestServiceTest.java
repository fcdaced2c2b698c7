/*
 * Integration tests for OrdersRestService, which run against the in-memory OrderServiceStub
 * started once for the whole class. start() launches the stub on the port of the configured
 * n-order-service-url and takes the service from a Guice-built Play application, and stop() shuts
 * both down. The stub keeps its orders for the whole run, so most tests upload example/orders.csv
 * under a fresh account id and their listings stay apart from other tests' orders. Every call is
 * awaited through get.
 */
package ixsaza.orders;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CompletionStage;

import ixsaza.orders.OrderUploadAndDownloadDTOs.FileDownloadResponse;
import ixsaza.orders.OrderUploadAndDownloadDTOs.OrderUploadRequestDTO;

import n_order_dtos.orders.orderallocation.OrderAllocationDTOs.*;
import n_order_dtos.orders.orderdetails.OrderDetailsHeaderDTOs.*;
import n_order_dtos.orders.orderdetails.PODetailsDTOs.*;
import n_order_dtos.orders.orderlisting.OrderListingDTOs.*;
import n_order_dtos.orders.ordertemplate.OrderTemplateDownloadDTOs.*;
import n_order_dtos.orders.orderupload.OrderUploadDTOs.*;
import n_order_dtos.orders.tna.TnaOrderDTOs.*;

import n_planning_tool_dtos.AccountDTOs.*;

import orderservice.OrderServiceStub;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import play.Application;
import play.inject.guice.GuiceApplicationBuilder;
import play.mvc.Http.HeaderNames;
import play.mvc.Result;
import play.server.Server;

import util.Configurations;

public class OrdersRestServiceTest
{
  private static Server server;
  private static Application application;
  private static OrdersRestService orders;
  /**
   * Pre-incremented before each upload, so every uploading test gets an account id (1, 2, ...)
   * that no earlier test in this run has used.
   */
  private static long lastAccountId;

  @BeforeClass
  public static void start() {
    // The stub binds only localhost, on the port taken from the n-order-service-url setting.
    server = OrderServiceStub.start(URI.create(Configurations.getString("n-order-service-url")).getPort());
    application = new GuiceApplicationBuilder().build();
    orders = application.injector().instanceOf(OrdersRestService.class);
  }

  @AfterClass
  public static void stop() {
    play.api.Play.stop(application.asScala());
    server.stop();
  }

  /**
   * join blocks until the stage completes; a failed stage throws CompletionException with the
   * original error as its cause, which the error-sheet failure test unwraps.
   */
  private static <T> T get(CompletionStage<T> stage) {
    return stage.toCompletableFuture().join();
  }

  private static OrderUploadResponse upload(AccountId accountId) {
    // The upload is always made under the same fixed user, and the relative path resolves against
    // the working directory.
    return get(orders.uploadOrder(accountId, new OrderUploadRequestDTO("alice", new File("example/orders.csv"))));
  }

  // Uploads example/orders.csv for a new account: ORD-100 (35 pieces) and ORD-200 (12), in this order.
  private static List<OrderListingDTO> uploadedOrders() {
    AccountId accountId = new AccountId(++lastAccountId);
    upload(accountId);
    // A null search text lists every order of the account; the tests use index 0 as ORD-100 and
    // index 1 as ORD-200.
    return get(orders.getOrders(accountId, new OrderListingRequestDTO(null))).getOrders();
  }

  @Test
  public void uploadSetsOrderSourceAndKeepsBadRowsInTheErrorSheet() {
    AccountId accountId = new AccountId(++lastAccountId);
    // The source is null before the account has any orders, and it becomes UPLOAD after the first
    // upload.
    assertNull(get(orders.getOrderSource(accountId)).getOrderSource());
    OrderUploadResponse response = upload(accountId);
    // Only the accepted rows are counted; rejected rows go to the error sheet instead.
    assertEquals(4, response.getUploadedRows());
    assertEquals("UPLOAD", get(orders.getOrderSource(accountId)).getOrderSource());

    FileDownloadResponse sheet = get(orders.downloadOrderErrorSheet(response.getErrorSheetId()));
    // A rejected line is kept as uploaded, with its reason added as an extra column; here the
    // quantity cell is empty. The newlines on both sides make the match cover the whole line.
    assertTrue(sheet.getByteString().utf8String().contains("\nORD-200,PO-3,Black,XL,,2027-02-01,empty cell\n"));
    Result result = sheet.result();
    assertEquals(200, result.status());
    // result() turns the download into a Play Result whose Content-Disposition header equals the
    // value carried in the response.
    assertEquals(sheet.getContentDispositionHeaderValue(), result.header(HeaderNames.CONTENT_DISPOSITION).get());
  }

  @Test
  public void unknownErrorSheetFailsWithoutContentDisposition() {
    // The stub answers an unknown id with 404 and no Content-Disposition, and the service reports
    // that by failing the stage with this message.
    Exception e = assertThrows(CompletionException.class, () -> get(orders.downloadOrderErrorSheet("unknown")));
    assertEquals("Content-Disposition not found", e.getCause().getMessage());
  }

  @Test
  public void templateDownload() {
    FileDownloadResponse file = get(orders.downloadSampleOrderTemplate(new AccountId(1), new OrderTemplateDownloadRequestDTO("t.csv")));
    // The template body is only the CSV header line, ending in a newline.
    assertEquals("orderNo,poNumber,color,size,quantity,deliveryDate\n", file.getByteString().utf8String());
    assertEquals("attachment; filename=\"t.csv\"", file.getContentDispositionHeaderValue());
  }

  @Test
  public void listingWithSearchTextAndDelete() {
    List<OrderListingDTO> uploaded = uploadedOrders();
    AccountId accountId = new AccountId(lastAccountId);
    // Search matches by substring, so "200" finds ORD-200 but not ORD-100, which leaves only the
    // second listed order.
    assertEquals(List.of(uploaded.get(1)), get(orders.getOrders(accountId, new OrderListingRequestDTO("200"))).getOrders());
    // 35 is the sum of ORD-100's rows, 25 for PO-1 and 10 for PO-2.
    assertEquals(35, uploaded.get(0).getTotalQuantity());

    long otlId = uploaded.get(0).getOtlId();
    // Because -1 is unknown, not every id is deleted and success is false, yet the known order
    // line is still removed, as the next listing shows.
    assertFalse(get(orders.deleteOrdersByOTLIds(new OrderDeleteByOTLRequestDTO(List.of(otlId, -1L)))).isSuccess());
    // The empty search text matches every order number, so only ORD-200 remains.
    assertEquals(List.of(uploaded.get(1)), get(orders.getOrders(accountId, new OrderListingRequestDTO(""))).getOrders());
  }

  @Test
  public void tnaInfo() {
    long otlId = uploadedOrders().get(1).getOtlId();
    // The unknown id -1 is left out of the response rather than failing the call.
    assertEquals(List.of(new TnaOrderInfoDTO(otlId, "ORD-200", "2027-02-01")),
        get(orders.getTNAInfo(new TnaOrderInfoByOTLIdRequestDTO(List.of(otlId, -1L)))).getTnaOrderInfos());
  }

  @Test
  public void detailsHeaderAndItsEdit() {
    long otlId = uploadedOrders().get(0).getOtlId();
    OrderDetailHeaderRequestDTO request = new OrderDetailHeaderRequestDTO(otlId);
    assertEquals(new OrderDetailHeaderInfoViewDTO(otlId, "ORD-100", "2027-01-15", 35), get(orders.getOrderDetailsHeaderInfo(request)));

    assertTrue(get(orders.editOrderDetailsHeader(new OrderOTLEditRequestDTO(otlId, "ORD-101", "2027-03-01"))).isSuccess());
    // The edit changes the order number and date but keeps the total of 35, because the edit
    // request carries no rows.
    assertEquals(new OrderDetailHeaderInfoViewDTO(otlId, "ORD-101", "2027-03-01", 35), get(orders.getOrderDetailsHeaderInfo(request)));
    // An unknown otlId gives success false in a completed stage, not a failed one.
    assertFalse(get(orders.editOrderDetailsHeader(new OrderOTLEditRequestDTO(-1, "X", "2027-03-01"))).isSuccess());
  }

  @Test
  public void poDetailsAndColorToSizeWiseQuantities() {
    long otlId = uploadedOrders().get(0).getOtlId();
    List<PODetailsDTO> poDetails = get(orders.getPODetailsView(new PODetailsViewRequestDTO(otlId))).getPoDetails();
    // Rows are grouped per PO and color in upload order, so PO-1 Red adds up to 25 and PO-2 Blue
    // to 10.
    assertEquals(List.of("PO-1 Red 25", "PO-2 Blue 10"),
        poDetails.stream().map(po -> po.getPoNumber() + " " + po.getColor() + " " + po.getQuantity()).toList());

    String colorLevelHash = poDetails.get(0).getColorLevelHash();
    var sizes = get(orders.getColorsAndSizesByPreColorLevelHashPODetailsView(new ColorToSizeWiseQuantitiesRequestDTO(colorLevelHash)));
    assertEquals("Red", sizes.getColor());
    // The hash of PO-1 Red selects its sizes, S 10 and M 15, which add up to the 25 above; Map
    // equality ignores order.
    assertEquals(Map.of("S", 10, "M", 15), sizes.getSizeWiseQuantities());
  }

  @Test
  public void splitView() {
    long otlId = uploadedOrders().get(0).getOtlId();
    // 35 split into 4 gives 8 each with remainder 3, so the first three parts get one extra: 9, 9,
    // 9 and 8, which add up to 35.
    assertEquals(List.of(9, 9, 9, 8), get(orders.createSplitView(new CreateSplitViewRequestDTO(otlId, 4))).getSplitQuantities());
  }
}
