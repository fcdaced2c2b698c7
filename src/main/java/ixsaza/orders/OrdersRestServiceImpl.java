/*
 * Forwards order operations to a remote order service over HTTP using Play's WS client, with every
 * URL built from one configured base plus a fixed path. Most calls serialize a request DTO to
 * JSON, POST or GET it, and convert the JSON reply with a shared Jackson mapper through parseTo,
 * mostly via the postAndParse helper. File downloads go through fileFromWSResponse instead, which
 * wraps the raw body and Content-Disposition header into a FileDownloadResponse. All methods
 * return a CompletionStage, so parse or header errors surface as exceptionally completed stages,
 * not thrown calls.
 */
package ixsaza.orders;

import static play.libs.Json.toJson;

import akka.stream.javadsl.Source;
import akka.util.ByteString;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Optional;
import java.util.concurrent.CompletionStage;

import ixsaza.orders.OrderUploadAndDownloadDTOs.FileDownloadResponse;
import ixsaza.orders.OrderUploadAndDownloadDTOs.OrderUploadRequestDTO;

import n_order_dtos.orders.orderallocation.OrderAllocationDTOs.CreateSplitViewRequestDTO;
import n_order_dtos.orders.orderallocation.OrderAllocationDTOs.CreateSplitViewResponseDTO;
import n_order_dtos.orders.orderdetails.OrderDetailsHeaderDTOs.OrderDetailHeaderInfoDTO;
import n_order_dtos.orders.orderdetails.OrderDetailsHeaderDTOs.OrderDetailHeaderInfoViewDTO;
import n_order_dtos.orders.orderdetails.OrderDetailsHeaderDTOs.OrderDetailHeaderRequestDTO;
import n_order_dtos.orders.orderdetails.OrderDetailsHeaderDTOs.OrderOTLEditRequestDTO;
import n_order_dtos.orders.orderdetails.PODetailsDTOs.ColorToSizeWiseQuantitiesRequestDTO;
import n_order_dtos.orders.orderdetails.PODetailsDTOs.ColorToSizeWiseQuantitiesResponseDTO;
import n_order_dtos.orders.orderdetails.PODetailsDTOs.PODetailsListingDTO;
import n_order_dtos.orders.orderdetails.PODetailsDTOs.PODetailsListingViewDTO;
import n_order_dtos.orders.orderdetails.PODetailsDTOs.PODetailsViewRequestDTO;
import n_order_dtos.orders.orderlisting.OrderListingDTOs.OrderDeleteByOTLRequestDTO;
import n_order_dtos.orders.orderlisting.OrderListingDTOs.OrderListingRequestDTO;
import n_order_dtos.orders.orderlisting.OrderListingDTOs.OrderListingResponseDTO;
import n_order_dtos.orders.ordersource.OrderSourceDTOs.OrderSourceDTO;
import n_order_dtos.orders.ordertemplate.OrderTemplateDownloadDTOs.OrderTemplateDownloadRequestDTO;
import n_order_dtos.orders.orderupload.OrderUploadDTOs.OrderUploadResponse;
import n_order_dtos.orders.tna.TnaOrderDTOs.TnaOrderInfoByOTLIdRequestDTO;
import n_order_dtos.orders.tna.TnaOrderDTOs.TnaOrderInfoByOTLIdResponseDTO;

import n_planning_tool_dtos.AccountDTOs.AccountId;
import n_planning_tool_dtos.ResponseDTOs.ResponseDTO;

import play.libs.Json;
import play.libs.ws.WSClient;
import play.libs.ws.WSResponse;
import play.mvc.Http.HeaderNames;

import util.Configurations;

@Singleton
class OrdersRestServiceImpl implements OrdersRestService
{
  private final WSClient wsClient;
  private final String serviceUrl;
  /**
   * One static mapper is shared by all instances and calls; it is used only for convertValue and
   * is never reconfigured.
   */
  private final static ObjectMapper om = new ObjectMapper();
  private final static String ORDER_SOURCE_BY_ACCOUNT_ID = "/api/v1/orders/orderSource/";
  private final static String ORDER_LISTING_BY_ACCOUNT_ID = "/api/v1/orders/listing/";
  private final static String DELETE_ORDER_BY_OTL_ID = "/api/V1/orders/delete/byOTLId";
  private final static String TNA_ORDER_INFO_BY_OTLIds = "/api/v1/orders/tnaDetails/byOTLIds";
  private final static String DOWNLOAD_SAMPLE_ORDER_TEMPLATE = "/api/v1/orders/template/download/";
  private final static String UPLOAD_ORDER_PREFIX = "/api/v1/orders/upload/";
  private final static String DOWNLOAD_ORDER_ERROR_SHEET = "/api/v1/order/download/errorSheet/";
  private final static String OTL_DETAILS_HEADER = "/api/v1/orders/details/byOTLId";
  private final static String EDIT_OTL_DETAILS = "/api/v1/orders/details/byOTLId/edit";
  private final static String PO_DETAILS_LISTING_VIEW = "/api/v1/orders/details/po/byOTLId";
  private final static String COLOR_TO_SIZE_WISE_QUANTITIES_BY_COLOR_HASH = "/api/v1/orders/byColorLevelHash";
  private final static String CREATE_SPLIT_VIEW = "/api/v1/orders/allocate/createSplitView/byOTLId";

  /**
   * Concatenation puts accountId's toString form in the path, not getId() as in the listing calls;
   * for a user "u1" the result is base + "/api/v1/orders/upload/" + accountId + "/u1".
   */
  private String getOrderUploadURL(final AccountId accountId, final String byUser) {
    return serviceUrl + UPLOAD_ORDER_PREFIX + accountId + "/" + byUser;
  }

  @Inject
  OrdersRestServiceImpl(final WSClient wsClient)
  {
    this.wsClient = wsClient;
    // The base URL is read once at construction, so a config change needs a new instance; with a
    // singleton that means a restart.
    this.serviceUrl = Configurations.getString("n-order-service-url");
  }

  /**
   * The status code is not checked, so any JSON body, including an error payload, goes to
   * convertValue; a default ObjectMapper rejects unknown fields, so an unexpected shape fails the
   * returned stage.
   */
  private <T> T parseTo(WSResponse wsResponse, Class<T> className)
  {
    return om.convertValue(wsResponse.asJson(), className);
  }

  @Override
  public CompletionStage<OrderSourceDTO> getOrderSource(AccountId accountId)
  {
    return wsClient.url(serviceUrl + ORDER_SOURCE_BY_ACCOUNT_ID + accountId.getId())
        .get()
        .thenApply(x -> parseTo(x, OrderSourceDTO.class));
  }

  @Override
  public CompletionStage<OrderListingResponseDTO> getOrders(AccountId accountId, OrderListingRequestDTO orderListingRequestDTO)
  {
    return wsClient.url(serviceUrl + ORDER_LISTING_BY_ACCOUNT_ID + accountId.getId())
        .post(toJson(orderListingRequestDTO))
        .thenApply(x -> parseTo(x, OrderListingResponseDTO.class));
  }

  @Override
  public CompletionStage<ResponseDTO> deleteOrdersByOTLIds(OrderDeleteByOTLRequestDTO orderDeleteByOTLRequestDTO)
  {
    return postAndParse(orderDeleteByOTLRequestDTO, DELETE_ORDER_BY_OTL_ID, ResponseDTO.class);
  }

  @Override
  public CompletionStage<TnaOrderInfoByOTLIdResponseDTO> getTNAInfo(TnaOrderInfoByOTLIdRequestDTO tnaOrderInfoByOTLIdRequestDTO)
  {
    return wsClient.url(serviceUrl + TNA_ORDER_INFO_BY_OTLIds)
        .post(toJson(tnaOrderInfoByOTLIdRequestDTO))
        .thenApply(x -> parseTo(x, TnaOrderInfoByOTLIdResponseDTO.class));
  }

  /**
   * Both the streamed Source and the buffered bytes are taken from the same response;
   * FileDownloadResponse.result uses the bytes.
   */
  private FileDownloadResponse fileFromWSResponse(final WSResponse wsResponse) {
    final Source<ByteString, ?> bodyAsSource = wsResponse.getBodyAsSource();
    // Only the first header value is kept; an absent header or an empty value list throws, which
    // completes the download stage exceptionally.
    final String contentDispositionHeader =
        Optional.ofNullable(wsResponse.getHeaders().get(HeaderNames.CONTENT_DISPOSITION))
            .filter(values -> !values.isEmpty())
            .map(values -> values.get(0))
            .orElseThrow(() -> new RuntimeException("Content-Disposition not found"));
    return new FileDownloadResponse(wsResponse.getBodyAsBytes(), bodyAsSource, contentDispositionHeader);
  }

  @Override
  public CompletionStage<FileDownloadResponse> downloadSampleOrderTemplate(AccountId accountId, OrderTemplateDownloadRequestDTO orderTemplateDownloadRequestDTO)
  {
    // The account id is appended through its toString form, as in the upload URL, not through
    // getId().
    return wsClient.url(serviceUrl + DOWNLOAD_SAMPLE_ORDER_TEMPLATE + accountId)
        .post(Json.toJson(orderTemplateDownloadRequestDTO))
        .thenApply(this::fileFromWSResponse);
  }

  @Override
  public CompletionStage<OrderUploadResponse> uploadOrder(AccountId accountId, OrderUploadRequestDTO orderUploadRequestDTO)
  {
    // The file itself is the request body, sent as raw content rather than wrapped in JSON, while
    // the user name travels in the URL.
    return wsClient.url(getOrderUploadURL(accountId, orderUploadRequestDTO.getByUser()))
        .post(orderUploadRequestDTO.getOrderUploadFile())
        .thenApply(x -> parseTo(x, OrderUploadResponse.class));
  }

  @Override
  public CompletionStage<FileDownloadResponse> downloadOrderErrorSheet(String errorSheetId)
  {
    // The error sheet id goes into the path unencoded, so it must already be a valid URL path
    // segment.
    return wsClient.url(serviceUrl + DOWNLOAD_ORDER_ERROR_SHEET + errorSheetId)
        .get()
        .thenApply(this::fileFromWSResponse);
  }

  /**
   * The url argument is a relative path appended to serviceUrl; the request DTO is serialized with
   * Play's Json.toJson, while the reply is read with the static mapper.
   */
  private <REQUEST, RESPONSE> CompletionStage<RESPONSE> postAndParse(REQUEST requestDTO, String url, Class<RESPONSE> responseClass)
  {
    return wsClient.url(serviceUrl + url)
        .post(toJson(requestDTO))
        .thenApply(x -> parseTo(x, responseClass));
  }

  @Override
  public CompletionStage<OrderDetailHeaderInfoViewDTO> getOrderDetailsHeaderInfo(OrderDetailHeaderRequestDTO orderDetailHeaderRequestDTO)
  {
    // The service reply is parsed as the plain header DTO and only then mapped to the view type
    // the caller receives, so the wire shape and the returned shape can differ.
    return postAndParse(orderDetailHeaderRequestDTO, OTL_DETAILS_HEADER, OrderDetailHeaderInfoDTO.class)
        .thenApply(OrderDetailHeaderInfoDTO::toOrderDetailHeaderInfoViewDTO);
  }

  @Override
  public CompletionStage<ResponseDTO> editOrderDetailsHeader(OrderOTLEditRequestDTO orderOTLEditRequestDTO)
  {
    return postAndParse(orderOTLEditRequestDTO, EDIT_OTL_DETAILS, ResponseDTO.class);
  }

  @Override
  public CompletionStage<PODetailsListingViewDTO> getPODetailsView(PODetailsViewRequestDTO poDetailsViewRequestDTO)
  {
    // As with the header call, parsing targets the listing DTO and a second stage converts it into
    // the view DTO.
    return postAndParse(poDetailsViewRequestDTO, PO_DETAILS_LISTING_VIEW, PODetailsListingDTO.class)
        .thenApply(PODetailsListingDTO::toPoDetailsListingViewDTO);
  }

  @Override
  public CompletionStage<ColorToSizeWiseQuantitiesResponseDTO> getColorsAndSizesByPreColorLevelHashPODetailsView(ColorToSizeWiseQuantitiesRequestDTO colorToSizeWiseQuantitiesRequestDTO)
  {
    return postAndParse(colorToSizeWiseQuantitiesRequestDTO, COLOR_TO_SIZE_WISE_QUANTITIES_BY_COLOR_HASH,
        ColorToSizeWiseQuantitiesResponseDTO.class);
  }

  @Override
  public CompletionStage<CreateSplitViewResponseDTO> createSplitView(CreateSplitViewRequestDTO createSplitViewRequestDTO)
  {
    return postAndParse(createSplitViewRequestDTO, CREATE_SPLIT_VIEW, CreateSplitViewResponseDTO.class);
  }
}
