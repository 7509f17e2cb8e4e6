package ie.velvinor.lx.feeds.offer;

/**
 * The offer of an Offers or Competition feed: images, title, code, card text and contact details,
 * each kept as the raw attribute string.
 */
public class ExclusiveOffer {

	private String bannerImage;
	private String offerImage;
	private String automaticQRImage;
	private String title;
	private String code;
	private String cardMessage;
	private String emailAddress;
	private String phoneNumber;
	private String message;
	/**
	 * Kept as the raw string and read only through useFullScreenImage(); no getter returns it.
	 */
	private String useFullScreenImage;

	public String getBannerImage() {
		return bannerImage;
	}
	public void setBannerImage(String bannerImage) {
		this.bannerImage = bannerImage;
	}
	public String getOfferImage() {
		return offerImage;
	}
	public void setOfferImage(String offerImage) {
		this.offerImage = offerImage;
	}
	public String getAutomaticQRImage() {
		return automaticQRImage;
	}
	public void setAutomaticQRImage(String automaticQRImage) {
		this.automaticQRImage = automaticQRImage;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getCardMessage() {
		return cardMessage;
	}
	public void setCardMessage(String cardMessage) {
		this.cardMessage = cardMessage;
	}
	public String getEmailAddress() {
		return emailAddress;
	}
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * Takes the raw attribute value as given, e.g. "1" or "0", without checking it.
	 */
	public void setUseFullScreenImage(String useFullScreenImage) {
		this.useFullScreenImage = useFullScreenImage;
	}

	/**
	 * Full screen only when the flag is exactly "1", like CompetitionFeed.isOnlineCompetition; a
	 * null or any other value gives false.
	 */
	public boolean useFullScreenImage() {
		// The constant comes first so a null flag gives false, not a NullPointerException; " 1" or
		// "true" also give false.
		return "1".equals(useFullScreenImage);
	}

}
