/*
 * Data carriers for order file traffic: an upload request pairing the acting user with the file to
 * send, and a download response holding a fetched file body plus its Content-Disposition value,
 * which it turns into an HTTP result.
 */
package ixsaza.orders;

import akka.stream.javadsl.Source;
import akka.util.ByteString;

import java.io.File;

import lombok.AllArgsConstructor;
import lombok.Data;

import play.mvc.Http;
import play.mvc.Result;
import play.mvc.Results;

public interface OrderUploadAndDownloadDTOs
{

  @AllArgsConstructor
  @Data
  final class OrderUploadRequestDTO
  {
    private final String byUser;

    private final File orderUploadFile;
  }

  @AllArgsConstructor
  @Data
  final class FileDownloadResponse
  {
    private final ByteString byteString;
    private final Source<ByteString, ?> bodyAsSource;
    private final String contentDispositionHeaderValue;

    public Result result() {
      // Replies 200 with the fully buffered bytes and forwards the upstream Content-Disposition
      // value, so the client gets the same attachment disposition the order service sent.
      return Results.ok(byteString.toArray()).withHeaders(Http.HeaderNames.CONTENT_DISPOSITION, contentDispositionHeaderValue);
    }
  }
}
