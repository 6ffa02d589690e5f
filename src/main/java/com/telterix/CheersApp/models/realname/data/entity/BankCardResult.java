package com.telterix.CheersApp.models.realname.data.entity;

/**
 * Saved real-name info from recommender/getRealNameInfo, filled by
 * JsonResponseParser.parseBankCardInfo. A responseCode of "0" means data holds the saved info.
 */
public class BankCardResult {
	public String responseCode;
	public String showMsg;
	public BankCardInfo2 data;

	/**
	 * The fields both real-name screens read. UIRealNameAU and NewUIRealNameAU name some values
	 * differently, so the parser fills both names: idNumber/identityCardId, cardNum/bankAccountId,
	 * address/postAddress. Photo 1 is the front (frontImageUrl, idCardFront); photo 2 is the
	 * handheld photo of UIRealNameAU and the back of NewUIRealNameAU (idCardBack); photo 3 is the
	 * back of UIRealNameAU. bankCode and accountName have no key in the reply and stay null.
	 */
	public static class BankCardInfo2 {
		public String name;
		public String identityCardId;
		public String idNumber;
		public String bankName;
		public String openBankName;
		public String openBankNo;
		public String bankCode;
		public String provinceCode;
		public String provinceName;
		public String cityCode;
		public String cityName;
		public String accountName;
		public String bankAccountId;
		public String cardNum;
		public String postAddress;
		public String address;
		public String frontImageUrl;
		public String idCardFront;
		public String handheldImageUrl;
		public String idCardBack;
		public String backImageUrl;
	}
}
