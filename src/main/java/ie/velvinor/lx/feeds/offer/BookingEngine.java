/*
 * Bean of booking engine settings: a url, a hotel identifier parameter and its value, a
 * usePromoCode value and a coupon code parameter, all strings and exposed only through getters and
 * setters.
 */
package ie.velvinor.lx.feeds.offer;

public class BookingEngine {
	private String url;
    private String hotelIdentifierParam;
    private String hotelIdentifierValue;
    /**
     * Kept as a string; nothing here turns it into a boolean.
     */
    private String usePromoCode;
    private String couponCodeParam;

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getHotelIdentifierParam() {
		return hotelIdentifierParam;
	}
	public void setHotelIdentifierParam(String hotelIdentifierParam) {
		this.hotelIdentifierParam = hotelIdentifierParam;
	}
	public String getHotelIdentifierValue() {
		return hotelIdentifierValue;
	}
	public void setHotelIdentifierValue(String hotelIdentifierValue) {
		this.hotelIdentifierValue = hotelIdentifierValue;
	}
	public String getUsePromoCode() {
		return usePromoCode;
	}
	public void setUsePromoCode(String usePromoCode) {
		this.usePromoCode = usePromoCode;
	}
	public String getCouponCodeParam() {
		return couponCodeParam;
	}
	public void setCouponCodeParam(String couponCodeParam) {
		this.couponCodeParam = couponCodeParam;
	}


}
