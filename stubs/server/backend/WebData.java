// Stand-in for the app's backend server: the web pages' data (merchants sent by the forms, their contracts, receipts).
package backend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebData {
    public static class Customer {
        public final String id;
        /** Phone of the user who added the merchant. */
        public final String owner;
        public final Map<String, String> fields = new LinkedHashMap<String, String>();
        /** Form field of each photo, and the server path getImg serves it under. */
        public final Map<String, String> photos = new LinkedHashMap<String, String>();
        /** The contract made with the merchant; its image is served under "contract/<no>.jpg". */
        public final String contractNo;
        /** Server path of the signature sent by uploadcontractimg, or null while unsigned. */
        public String signature;
        public boolean qualified;

        Customer(String id, String owner) {
            this.id = id;
            this.owner = owner;
            this.contractNo = "HT" + id;
        }
    }

    public final Map<String, Customer> customers = new ConcurrentHashMap<String, Customer>();
    /** Receipts of each order: slip file name and content, downloaded as one archive. */
    public final Map<String, Map<String, byte[]>> receipts = new ConcurrentHashMap<String, Map<String, byte[]>>();

    public synchronized Customer add(String owner) {
        Customer c = new Customer(String.valueOf(1000 + customers.size() + 1), owner);
        customers.put(c.id, c);
        return c;
    }
}
