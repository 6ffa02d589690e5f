package com.telterix.CheersApp.models.partner.network.respmodel;

/**
 * Response wrapper with public fields. The counts are held as strings, not numbers, and any part
 * may be null.
 */
public class PartnerDetail {
    public String code;
    public String message;
    public PartnerData data;

    public static class PartnerData {
        public Counts counts;
        public Summary summary;

        public static class Counts {
            public String total;
            public String active;
            public String pending;
        }

        public static class Summary {
            public String title;
            public String content;
            public String remark;
        }
    }
}
