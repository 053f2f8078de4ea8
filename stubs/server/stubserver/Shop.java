package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in backend's shop (see ShopEndpoints): the catalogue (categories, sub-categories, brands,
 * products with variants and stock), the reviews, and each account's cart, wishlist, addresses and orders.
 */
public final class Shop {

    /** One row of a category, sub-category or brand: id, name, image, and the id it sits under. */
    public static final class Group {
        public final String id, name, image, parentId;

        Group(String id, String name, String image, String parentId) {
            this.id = id;
            this.name = name;
            this.image = image;
            this.parentId = parentId;
        }
    }

    public static final class Product {
        public String id, name, description, categoryId, subCategoryId, brandId, image;
        /** The home sections it shows in: "1" flash sale, "2" top products, "4" featured (ProductType codes). */
        public Set<String> sections = new LinkedHashSet<>();
        public final List<Variant> variants = new ArrayList<>();
        /** Units sold: the best sellers come first. */
        public int sold;
    }

    public static final class Variant {
        public String id, size, measurementUnit, unitName;
        public Product product;
        public BigDecimal price, discount;
        /** GST rate, split into CGST and SGST within the state, IGST outside it. */
        public BigDecimal gst;
        public int stock;

        /** The price of one after the discount, rounded to the rupee as the app rounds it. */
        public BigDecimal salePrice() {
            return discount.signum() > 0 ? price.subtract(discount.multiply(price).divide(new BigDecimal(100)))
                    .setScale(0, java.math.RoundingMode.HALF_UP) : price;
        }
    }

    public static final class Review {
        public String id, productId, rating, review;
        public User user;
        public Date updated = new Date();
    }

    public static final class Address {
        public String id, name, mobile, address, city, district, state, pincode;
    }

    public static final class Order {
        public String id, number;
        public User user;
        public final Date date = new Date();
        /** OrderStatus: 1 processing, 2 packaged, 3 picked up, 4 delivered, 5 cancelled, 6 returned. */
        public String status = "1";
        /** Each status the order reached, with its time. */
        public final Map<String, Date> history = new LinkedHashMap<>();
        /** 1 wallet, 2 online, 3 cash on delivery (the app's PaymentStatusCodes). */
        public String paymentType;
        public BigDecimal total, deliveryCharges;
        public Address address;
        /** Variant and quantity of each line. */
        public final Map<Variant, Integer> lines = new LinkedHashMap<>();
        /** The variants returned, with the reason. */
        public final Map<String, String> returns = new HashMap<>();
        public Txn payment;
    }

    public final List<Group> categories = new ArrayList<>();
    public final List<Group> subCategories = new ArrayList<>();
    public final List<Group> brands = new ArrayList<>();
    public final List<Product> products = new ArrayList<>();
    public final List<String> sliders = new ArrayList<>();
    public final List<Review> reviews = new ArrayList<>();
    public final Map<User, Map<Variant, Integer>> carts = new HashMap<>();
    public final Map<User, Set<Product>> wishlists = new HashMap<>();
    public final Map<User, List<Address>> addresses = new HashMap<>();
    public final List<Order> orders = new ArrayList<>();
    /** Gateway orders made for online payments: order id to amount; none is ever paid here (no gateway). */
    public final Map<String, BigDecimal> paymentOrders = new HashMap<>();
    /** Delivery is free from this order total on, else it costs DELIVERY_CHARGE. */
    public static final BigDecimal FREE_DELIVERY_FROM = new BigDecimal("500"), DELIVERY_CHARGE = new BigDecimal("40");
    /** What a return costs. */
    public static final BigDecimal RETURN_CHARGE = new BigDecimal("20");

    public Map<Variant, Integer> cart(User user) {
        return carts.computeIfAbsent(user, u -> new LinkedHashMap<>());
    }

    public Set<Product> wishlist(User user) {
        return wishlists.computeIfAbsent(user, u -> new LinkedHashSet<>());
    }

    public List<Address> addresses(User user) {
        return addresses.computeIfAbsent(user, u -> new ArrayList<>());
    }

    public Product product(String id) {
        for (Product product : products) {
            if (product.id.equals(id)) {
                return product;
            }
        }
        return null;
    }

    public Variant variant(String id) {
        for (Product product : products) {
            for (Variant variant : product.variants) {
                if (variant.id.equals(id)) {
                    return variant;
                }
            }
        }
        return null;
    }

    public Order order(User user, String id) {
        for (Order order : orders) {
            if (order.user == user && order.id.equals(id)) {
                return order;
            }
        }
        return null;
    }

    /** The seller moves the order on (packaged, picked up, delivered, cancelled ...). */
    public void setStatus(Order order, String status) {
        order.status = status;
        order.history.put(status, new Date());
    }
}
