/*
 * Reply with public fields and no accessors. Summary and Counts hold the same three strings but
 * are separate types, so levelOne and levelTwo cannot take each other's objects.
 */
package com.telterix.CheersApp.models.partner.network.respmodel;

public class PartnerDetail {
    public String code;
    public String message;
    public PartnerData data;

    public static class PartnerData {
        public Summary levelOne;
        public Counts levelTwo;

        public static class Counts {
            public String recommenderNo;
            public String count;
            public String rebate;
        }

        public static class Summary {
            public String recommenderNo;
            public String count;
            public String rebate;
        }
    }
}
