// Stand-in for the order service of the planning tool, which can't be had here; it is not the real service.
// It keeps uploaded orders in memory and answers every path that OrdersRestServiceImpl calls.
package orderservice;

import static play.libs.Json.toJson;
import static play.mvc.Results.notFound;
import static play.mvc.Results.ok;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.stream.*;

import n_order_dtos.orders.orderallocation.OrderAllocationDTOs.*;
import n_order_dtos.orders.orderdetails.OrderDetailsHeaderDTOs.*;
import n_order_dtos.orders.orderdetails.PODetailsDTOs.*;
import n_order_dtos.orders.orderlisting.OrderListingDTOs.*;
import n_order_dtos.orders.ordersource.OrderSourceDTOs.*;
import n_order_dtos.orders.ordertemplate.OrderTemplateDownloadDTOs.*;
import n_order_dtos.orders.orderupload.OrderUploadDTOs.*;
import n_order_dtos.orders.tna.TnaOrderDTOs.*;

import n_planning_tool_dtos.ResponseDTOs.*;

import play.ApplicationLoader;
import play.BuiltInComponentsFromContext;
import play.Environment;
import play.core.server.ServerConfig$;
import play.core.server.ServerProvider$;
import play.libs.Json;
import play.mvc.EssentialFilter;
import play.mvc.Http;
import play.mvc.Result;
import play.routing.Router;
import play.routing.RoutingDsl;
import play.server.Server;

import scala.Option;

import util.Configurations;

public class OrderServiceStub
{
  private static final String HEADER = "orderNo,poNumber,color,size,quantity,deliveryDate";
  private static final String API = "/api/v1/orders/";

  private record Row(String poNumber, String color, String size, int quantity) {}

  private record Otl(long otlId, long accountId, String orderNo, String deliveryDate, List<Row> rows)
  {
    private int totalQuantity() {
      return rows.stream().mapToInt(Row::quantity).sum();
    }
  }

  private final Map<Long, Otl> otls = new TreeMap<>();
  private final Map<String, String> errorSheets = new HashMap<>();
  private long lastOtlId;

  public static void main(String[] args)
  {
    int port = URI.create(Configurations.getString("n-order-service-url")).getPort();
    start(port);
    System.out.println("Order service stand-in listening on localhost:" + port);
  }

  // Server.forRouter binds every address; this binds localhost only.
  public static Server start(int port)
  {
    OrderServiceStub stub = new OrderServiceStub();
    BuiltInComponentsFromContext components = new BuiltInComponentsFromContext(ApplicationLoader.create(Environment.simple())) {
      @Override
      public Router router() {
        return stub.routes(this);
      }

      @Override
      public List<EssentialFilter> httpFilters() {
        return List.of();
      }
    };
    return new Server(ServerProvider$.MODULE$.defaultServerProvider().createServer(
        ServerConfig$.MODULE$.apply(OrderServiceStub.class.getClassLoader(), new File("."), Option.apply((Object) port),
            Option.empty(), "localhost", play.api.Mode.Test$.MODULE$, System.getProperties()),
        components.application().asScala()));
  }

  private static <T> T read(Http.Request request, Class<T> className) {
    return Json.fromJson(request.body().asJson(), className);
  }

  private Router routes(BuiltInComponentsFromContext components)
  {
    return RoutingDsl.fromComponents(components)
        .GET(API + "orderSource/:accountId").routingTo((Http.Request req, String accountId) -> orderSource(Long.parseLong(accountId)))
        .POST(API + "listing/:accountId").routingTo((Http.Request req, String accountId) ->
            listing(Long.parseLong(accountId), read(req, OrderListingRequestDTO.class)))
        .POST("/api/V1/orders/delete/byOTLId").routingTo(req -> delete(read(req, OrderDeleteByOTLRequestDTO.class)))
        .POST(API + "tnaDetails/byOTLIds").routingTo(req -> tnaInfo(read(req, TnaOrderInfoByOTLIdRequestDTO.class)))
        .POST(API + "template/download/:accountId").routingTo((Http.Request req, String accountId) ->
            ok(HEADER + "\n").withHeader(Http.HeaderNames.CONTENT_DISPOSITION,
                "attachment; filename=\"" + read(req, OrderTemplateDownloadRequestDTO.class).getFileName() + "\""))
        .POST(API + "upload/:accountId/:byUser").routingTo((Http.Request req, String accountId, String byUser) ->
            upload(Long.parseLong(accountId), req.body().asBytes().utf8String()))
        .GET("/api/v1/order/download/errorSheet/:id").routingTo((Http.Request req, String id) -> errorSheet(id))
        .POST(API + "details/byOTLId").routingTo(req -> headerInfo(read(req, OrderDetailHeaderRequestDTO.class)))
        .POST(API + "details/byOTLId/edit").routingTo(req -> edit(read(req, OrderOTLEditRequestDTO.class)))
        .POST(API + "details/po/byOTLId").routingTo(req -> poDetails(read(req, PODetailsViewRequestDTO.class)))
        .POST(API + "byColorLevelHash").routingTo(req -> sizeWiseQuantities(read(req, ColorToSizeWiseQuantitiesRequestDTO.class)))
        .POST(API + "allocate/createSplitView/byOTLId").routingTo(req -> splitView(read(req, CreateSplitViewRequestDTO.class)))
        .build();
  }

  private synchronized Result orderSource(long accountId)
  {
    boolean hasOrders = otls.values().stream().anyMatch(otl -> otl.accountId == accountId);
    return ok(toJson(new OrderSourceDTO(hasOrders ? "UPLOAD" : null)));
  }

  private synchronized Result listing(long accountId, OrderListingRequestDTO request)
  {
    String searchText = request.getSearchText() == null ? "" : request.getSearchText();
    return ok(toJson(new OrderListingResponseDTO(otls.values().stream()
        .filter(otl -> otl.accountId == accountId && otl.orderNo.contains(searchText))
        .map(otl -> new OrderListingDTO(otl.otlId, otl.orderNo, otl.totalQuantity()))
        .collect(Collectors.toList()))));
  }

  private synchronized Result delete(OrderDeleteByOTLRequestDTO request)
  {
    List<Long> otlIds = request.getOtlIds();
    long deleted = otlIds.stream().filter(otlId -> otls.remove(otlId) != null).count();
    return ok(toJson(new ResponseDTO(deleted == otlIds.size(), "Deleted " + deleted + " of " + otlIds.size() + " orders")));
  }

  private synchronized Result tnaInfo(TnaOrderInfoByOTLIdRequestDTO request)
  {
    return ok(toJson(new TnaOrderInfoByOTLIdResponseDTO(request.getOtlIds().stream()
        .map(otls::get)
        .filter(Objects::nonNull)
        .map(otl -> new TnaOrderInfoDTO(otl.otlId, otl.orderNo, otl.deliveryDate))
        .collect(Collectors.toList()))));
  }

  private synchronized Result upload(long accountId, String file)
  {
    Map<String, Otl> byOrderNo = new LinkedHashMap<>();
    StringBuilder errors = new StringBuilder();
    int uploadedRows = 0;
    String[] lines = file.split("\r?\n");
    for (int i = 1; i < lines.length; i++) {
      if (lines[i].isBlank()) {
        continue;
      }
      String[] cells = lines[i].split(",", -1);
      String reason = cells.length != 6 ? "expected 6 columns"
          : Arrays.stream(cells).anyMatch(String::isBlank) ? "empty cell"
          : !cells[4].matches("\\d+") ? "quantity is not a whole number" : null;
      if (reason != null) {
        errors.append(lines[i]).append(',').append(reason).append('\n');
      } else {
        uploadedRows++;
        byOrderNo.computeIfAbsent(cells[0], orderNo -> new Otl(++lastOtlId, accountId, orderNo, cells[5], new ArrayList<>()))
            .rows().add(new Row(cells[1], cells[2], cells[3], Integer.parseInt(cells[4])));
      }
    }
    byOrderNo.values().forEach(otl -> otls.put(otl.otlId, otl));
    String errorSheetId = null;
    if (errors.length() > 0) {
      errorSheetId = UUID.randomUUID().toString();
      errorSheets.put(errorSheetId, HEADER + ",error\n" + errors);
    }
    return ok(toJson(new OrderUploadResponse(uploadedRows, errorSheetId)));
  }

  private synchronized Result errorSheet(String id)
  {
    String sheet = errorSheets.get(id);
    return sheet == null ? notFound()
        : ok(sheet).withHeader(Http.HeaderNames.CONTENT_DISPOSITION, "attachment; filename=\"errors-" + id + ".csv\"");
  }

  private synchronized Result headerInfo(OrderDetailHeaderRequestDTO request)
  {
    Otl otl = otls.get(request.getOtlId());
    return ok(toJson(new OrderDetailHeaderInfoDTO(otl.otlId, otl.orderNo, otl.deliveryDate, otl.totalQuantity())));
  }

  private synchronized Result edit(OrderOTLEditRequestDTO request)
  {
    Otl otl = otls.get(request.getOtlId());
    if (otl == null) {
      return ok(toJson(new ResponseDTO(false, "OTL " + request.getOtlId() + " not found")));
    }
    otls.put(otl.otlId, new Otl(otl.otlId, otl.accountId, request.getOrderNo(), request.getDeliveryDate(), otl.rows));
    return ok(toJson(new ResponseDTO(true, "OTL " + otl.otlId + " updated")));
  }

  private static String colorLevelHash(long otlId, Row row) {
    return UUID.nameUUIDFromBytes((otlId + "," + row.poNumber() + "," + row.color()).getBytes(StandardCharsets.UTF_8)).toString();
  }

  private synchronized Result poDetails(PODetailsViewRequestDTO request)
  {
    Otl otl = otls.get(request.getOtlId());
    Map<String, PODetailsDTO> byPoAndColor = new LinkedHashMap<>();
    for (Row row : otl.rows) {
      String hash = colorLevelHash(otl.otlId, row);
      byPoAndColor.merge(hash, new PODetailsDTO(row.poNumber(), row.color(), hash, row.quantity()),
          (a, b) -> new PODetailsDTO(a.getPoNumber(), a.getColor(), a.getColorLevelHash(), a.getQuantity() + b.getQuantity()));
    }
    return ok(toJson(new PODetailsListingDTO(new ArrayList<>(byPoAndColor.values()))));
  }

  private synchronized Result sizeWiseQuantities(ColorToSizeWiseQuantitiesRequestDTO request)
  {
    Map<String, Integer> quantities = new LinkedHashMap<>();
    String color = null;
    for (Otl otl : otls.values()) {
      for (Row row : otl.rows) {
        if (colorLevelHash(otl.otlId, row).equals(request.getColorLevelHash())) {
          color = row.color();
          quantities.merge(row.size(), row.quantity(), Integer::sum);
        }
      }
    }
    return color == null ? notFound() : ok(toJson(new ColorToSizeWiseQuantitiesResponseDTO(color, quantities)));
  }

  private synchronized Result splitView(CreateSplitViewRequestDTO request)
  {
    Otl otl = otls.get(request.getOtlId());
    int parts = request.getNumberOfSplits();
    int total = otl.totalQuantity();
    return ok(toJson(new CreateSplitViewResponseDTO(otl.otlId, IntStream.range(0, parts)
        .mapToObj(i -> total / parts + (i < total % parts ? 1 : 0))
        .collect(Collectors.toList()))));
  }
}
