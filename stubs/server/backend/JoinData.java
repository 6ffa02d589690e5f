// Stand-in for the app's backend server: join-fee orders and the U-chat customers saved from the alliance pages.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JoinData {
    /** The join fee, in yuan. */
    public static final String JOIN_FEE = "99.00";

    /** A join-fee order; paid only when WeChat's notice says so, which no run here sends. */
    public static class Order {
        public final String orderNo;
        public final String phone;
        public final String receiverName;
        public final String receiverPhone;
        public final String address;
        public final String amount = JOIN_FEE;
        public volatile boolean paid;

        Order(String orderNo, String phone, String receiverName, String receiverPhone, String address) {
            this.orderNo = orderNo;
            this.phone = phone;
            this.receiverName = receiverName;
            this.receiverPhone = receiverPhone;
            this.address = address;
        }
    }

    /** A merchant (customer) of a user linked to a U-chat account. */
    public static class UChatCustomer {
        public final String phone;
        public final String customerNo;
        public final String licenseNo;
        public final String uChatCustomerStr;

        UChatCustomer(String phone, String customerNo, String licenseNo, String uChatCustomerStr) {
            this.phone = phone;
            this.customerNo = customerNo;
            this.licenseNo = licenseNo;
            this.uChatCustomerStr = uChatCustomerStr;
        }
    }

    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final Map<String, UChatCustomer> uChatCustomers = new LinkedHashMap<String, UChatCustomer>();

    public synchronized Order addOrder(String phone, String receiverName, String receiverPhone, String address) {
        Order o = new Order(String.format("J%08d", orders.size() + 1), phone, receiverName, receiverPhone, address);
        orders.put(o.orderNo, o);
        return o;
    }

    public synchronized Order order(String orderNo) {
        return orderNo == null ? null : orders.get(orderNo);
    }

    public synchronized List<Order> orders() {
        return new ArrayList<Order>(orders.values());
    }

    /** Links the user's customer to the U-chat account, replacing an earlier link. */
    synchronized void saveUChatCustomer(UChatCustomer c) {
        uChatCustomers.put(c.phone + "/" + c.customerNo, c);
    }

    public synchronized List<UChatCustomer> uChatCustomers() {
        return new ArrayList<UChatCustomer>(uChatCustomers.values());
    }
}
