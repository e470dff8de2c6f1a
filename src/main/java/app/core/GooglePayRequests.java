/*
 * Builds the JSON bodies for the Google Pay API. It works from smaller pieces: a base with the API
 * version, a card method limited to 3DS cryptograms on Mastercard and Visa, a gateway tokenization
 * block, transaction totals and merchant info. buildCardRequest returns just the base plus the
 * plain card method. buildPaymentRequest adds tokenization, totals and merchant info for one
 * SaleItem. Both public builders return null instead of throwing when JSON assembly fails.
 */
package app.core;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONException;
import org.fenromex.utils.wallet.SaleItem;

/**
 * Собирает JSON-запросы к Google Pay API.
 */
public abstract class GooglePayRequests {

  public static JsonArrayWrapper cryptogramAuthMethods() {
    return new JsonArrayWrapper().add("CRYPTOGRAM_3DS");
  }

  public static JsonArrayWrapper cardNetworks() {
    return new JsonArrayWrapper()
        .add("MASTERCARD")
        .add("VISA");
  }

  public static JsonMap cardPaymentMethod() throws JSONException {
    JsonMap cardPaymentMethod = new JsonMap();
    cardPaymentMethod.put("type", "CARD");
    JsonMap parameters = new JsonMap()
        .put("allowedAuthMethods", cryptogramAuthMethods())
        .put("allowedCardNetworks", cardNetworks());
    cardPaymentMethod.put("parameters", parameters);
    return cardPaymentMethod;
  }

  public static JsonMap baseRequest() throws JSONException {
    return new JsonMap()
        .put("apiVersion", 2)
        .put("apiVersionMinor", 0);
  }

  /**
   * Returns null when no tokenization block can be made, and buildPaymentRequest passes that null
   * on.
   */
  public static JsonMap paymentRequestWithToken(String paymentToken) throws JSONException {
    JsonMap gatewayTokenSpec = gatewayTokenSpec(paymentToken);
    if (gatewayTokenSpec == null) {
      return null;
    }
    JsonMap cardPaymentMethod = cardPaymentMethod();
    cardPaymentMethod.put("tokenizationSpecification", gatewayTokenSpec);
    return cardPaymentMethod;
  }

  public static JsonMap buildCardRequest() {
    try {
      JsonMap request = baseRequest();
      // The card method here has no tokenizationSpecification, unlike the one used by
      // buildPaymentRequest.
      request.put("allowedPaymentMethods", new JsonArrayWrapper().add(cardPaymentMethod()));
      return request;
    } catch (JSONException e) {
      return null;
    }
  }

  public static JsonMap merchantInfo() throws JSONException {
    return new JsonMap().put("merchantName", "Example Merchant");
  }

  public static JsonMap buildPaymentRequest(SaleItem saleItem) {
    try {
      JsonMap request = baseRequest();
      // The sale item's getmId value serves as the gateway merchant id. If it formats to empty,
      // the whole request is null.
      JsonMap paymentRequestWithToken = paymentRequestWithToken(saleItem.getmId());
      if (paymentRequestWithToken == null) {
        return null;
      }
      request.put("allowedPaymentMethods", new JsonArrayWrapper().add(paymentRequestWithToken));
      request.put("transactionInfo", transactionInfo(saleItem));
      request.put("merchantInfo", merchantInfo());
      return request;
    } catch (JSONException e) {
      return null;
    }
  }

  /**
   * The double is turned into an exact BigDecimal and then rounded to two places half-even. For
   * example, 0.125 gives "0.12", 0.375 gives "0.38" and 3 gives "3.00".
   */
  public static String formatPrice(double pieces) {
    BigDecimal priceMicros = new BigDecimal(pieces);
    return priceMicros.setScale(2, RoundingMode.HALF_EVEN).toString();
  }

  public static JsonMap gatewayTokenSpec(String merchantId) throws JSONException {
    // The id is reformatted before the emptiness check, so an id that becomes empty after
    // TemplateFormatter.format also yields null.
    merchantId = TemplateFormatter.format(merchantId);
    if (StringUtils.isEmpty(merchantId)) {
      return null;
    }
    JsonMap tokenizationSpec = new JsonMap();
    tokenizationSpec.put("type", "PAYMENT_GATEWAY");
    JsonMap parameters = new JsonMap()
        .put("gateway", "moneta")
        .put("gatewayMerchantId", merchantId);
    tokenizationSpec.put("parameters", parameters);
    return tokenizationSpec;
  }

  public static JsonMap transactionInfo(SaleItem saleItem) throws JSONException {
    JsonMap transactionInfo = new JsonMap();
    // totalPrice is sent as a two-decimal string from formatPrice, and currency and status are
    // fixed.
    transactionInfo.put("totalPrice", formatPrice(saleItem.getTotal()));
    transactionInfo.put("totalPriceStatus", "FINAL");
    transactionInfo.put("currencyCode", "RUB");
    return transactionInfo;
  }
}
