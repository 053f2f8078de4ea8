package stubserver;

import com.fennotro.data.ApiUrls;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in backend (see StubServer): the shop (Backend.shop). The catalogue is seeded here; each account
 * has a cart, a wishlist, addresses and orders. An order paid by wallet is a payment of the ledger
 * (service "E-commerce"); cash on delivery moves nothing; an online payment needs the gateway, which is
 * not rebuilt, so its order is never verified as paid. Replies use the app's codes: "1" done, "2" failed,
 * "5" wallet too low, "6" no gateway details, "7" payment not verified, "8" unknown payment type.
 */
final class ShopEndpoints {

    static final String SERVICE = "E-commerce";
    private static final int PAGE = 10;

    private ShopEndpoints() {
    }

    /** The catalogue: three categories, their sub-categories and brands, products with variants and stock. */
    static void seed(Backend backend) {
        Shop shop = backend.shop;
        String[][] catalogue = {
                // category, sub-category, brand, product, description, sections, variants (size unit name price discount gst stock)
                {"Grocery", "Rice & Grains", "Golden Harvest", "Basmati Rice", "Long grain aged basmati rice", "1 2", "1 kg Kg 120 10 5 50", "5 kg Kg 560 10 5 20"},
                {"Grocery", "Rice & Grains", "Golden Harvest", "Wheat Flour", "Stone ground whole wheat atta", "2 4", "5 kg Kg 240 0 5 40"},
                {"Grocery", "Spices", "Spice Garden", "Turmeric Powder", "Pure turmeric powder", "4", "200 gm Gram 60 5 5 100"},
                {"Electronics", "Mobile Accessories", "VoltMax", "Power Bank", "10000 mAh power bank with fast charging", "1 2 4", "1 pc Piece 999 20 18 5"},
                {"Electronics", "Mobile Accessories", "VoltMax", "USB Cable", "Type-C charging cable, 1 metre", "2", "1 pc Piece 199 0 18 30"},
                {"Home Care", "Cleaning", "Sparkle", "Dish Wash Liquid", "Lemon dish wash liquid", "4", "500 ml Ml 110 0 18 60", "1 ltr Litre 199 5 18 25"},
        };
        for (String[] row : catalogue) {
            Shop.Group category = group(shop.categories, row[0], "", "1");
            Shop.Group subCategory = group(shop.subCategories, row[1], category.id, "1");
            Shop.Group brand = group(shop.brands, row[2], subCategory.id, "2");
            Shop.Product product = new Shop.Product();
            product.id = String.valueOf(1001 + shop.products.size());
            product.name = row[3];
            product.description = row[4];
            product.categoryId = category.id;
            product.subCategoryId = subCategory.id;
            product.brandId = brand.id;
            product.image = "product_" + product.id + ".png";
            product.sections.addAll(java.util.Arrays.asList(row[5].split(" ")));
            for (int i = 6; i < row.length; i++) {
                String[] v = row[i].split(" ");
                Shop.Variant variant = new Shop.Variant();
                variant.id = product.id + "0" + (i - 5);
                variant.product = product;
                variant.size = v[0];
                variant.measurementUnit = v[1];
                variant.unitName = v[2];
                variant.price = new BigDecimal(v[3]);
                variant.discount = new BigDecimal(v[4]);
                variant.gst = new BigDecimal(v[5]);
                variant.stock = Integer.parseInt(v[6]);
                product.variants.add(variant);
            }
            shop.products.add(product);
        }
        shop.sliders.add("shop_slider_1.png");
        shop.sliders.add("shop_slider_2.png");
        // a plain one-colour image for each picture the shop names: sliders blue, groups green, products orange
        try {
            for (String slider : shop.sliders) {
                HomeEndpoints.image(backend, slider, 0x1565C0);
            }
            for (List<Shop.Group> groups : java.util.Arrays.asList(shop.categories, shop.subCategories, shop.brands)) {
                for (Shop.Group group : groups) {
                    HomeEndpoints.image(backend, group.image, 0x2E7D32);
                }
            }
            for (Shop.Product product : shop.products) {
                HomeEndpoints.image(backend, product.image, 0xEF6C00);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The group of that name (made on first use), ids numbered per kind: categories 1.., sub-categories 101.., brands 201... */
    private static Shop.Group group(List<Shop.Group> groups, String name, String parentId, String kind) {
        for (Shop.Group group : groups) {
            if (group.name.equals(name)) {
                return group;
            }
        }
        String base = parentId.isEmpty() ? "" : kind.equals("1") ? "10" : "20";
        Shop.Group group = new Shop.Group(base + (groups.size() + 1), name, name.toLowerCase(Locale.US).replaceAll("[^a-z]+", "_") + ".png", parentId);
        groups.add(group);
        return group;
    }

    static void register(Registry r) {
        r.session(ApiUrls.SLIDER_URL, call -> {
            JSONArray sliders = new JSONArray();
            for (String slider : call.backend.shop.sliders) {
                sliders.put(new JSONObject().put("slider_image", slider));
            }
            return sliders.toString();
        });
        r.session(ApiUrls.CATEGORIES, call -> groups(call.backend.shop.categories, "", "category"));
        r.session(ApiUrls.SUB_CATEGORIES, call -> {
            JSONArray list = new JSONArray(groups(call.backend.shop.subCategories, call.param("category_id"), "sub_category"));
            for (int i = 0; i < list.length(); i++) {
                Shop.Group category = find(call.backend.shop.categories, call.param("category_id"));
                list.getJSONObject(i).put("category_id", category.id).put("category_name", category.name);
            }
            return list.toString();
        });
        r.session(ApiUrls.SUB_CATEGORY_BRANDS, call -> groups(call.backend.shop.brands, call.param("sub_category_id"), "brand"));
        // Every product list (the home sections, a category, sub-category, brand, one product, a search
        // pick), a page of ten from "offset".
        r.session(ApiUrls.PRODUCTS, call -> products(call, select(call.backend.shop, call.param("type"), call.param("id"))));
        r.session(ApiUrls.FILTERED_PRODUCTS, call -> products(call, select(call.backend.shop, call.param("type"), call.param("id"))));
        r.session(ApiUrls.WISHLIST_PRODUCTS, call -> products(call, new ArrayList<>(call.backend.shop.wishlist(call.user))));
        r.session(ApiUrls.ITEM_URL, call -> {
            List<Shop.Product> list = select(call.backend.shop, call.param("type"), call.param("id"));
            return list == null ? "1" : new JSONObject().put("count", String.valueOf(list.size())).toString();
        });
        r.session(ApiUrls.SEARCH_SUGGESTIONS, call -> {
            Shop shop = call.backend.shop;
            String text = call.param("string").toLowerCase(Locale.US);
            JSONArray list = new JSONArray();
            String[] types = {"CATEGORY", "SUBCATEGORY", "BRAND"};
            List<List<Shop.Group>> groups = java.util.Arrays.asList(shop.categories, shop.subCategories, shop.brands);
            for (int i = 0; i < types.length; i++) {
                for (Shop.Group group : groups.get(i)) {
                    if (group.name.toLowerCase(Locale.US).contains(text)) {
                        list.put(new JSONObject().put("id", group.id).put("name", group.name).put("type", types[i]));
                    }
                }
            }
            for (Shop.Product product : shop.products) {
                if (product.name.toLowerCase(Locale.US).contains(text)) {
                    list.put(new JSONObject().put("id", product.id).put("name", product.name).put("type", "PRODUCT"));
                }
            }
            return list.toString();
        });
        r.session(ApiUrls.GET_PRODUCT_REVIEWS, call -> {
            List<Shop.Review> reviews = reviews(call.backend.shop, call.param("product_id"));
            int offset = offset(call, reviews.size());
            JSONArray list = new JSONArray();
            for (Shop.Review review : reviews.subList(offset, Math.min(reviews.size(), offset + PAGE))) {
                list.put(new JSONObject().put("first_name", review.user.firstName).put("last_name", review.user.lastName)
                        .put("updated_at", time(review.updated)).put("rating", review.rating).put("review", review.review));
            }
            return list.length() == 0 ? "1" : list.toString();
        });
        r.session(ApiUrls.GET_CUSTOMER_REVIEW, call -> {
            for (Shop.Review review : reviews(call.backend.shop, call.param("product_id"))) {
                if (review.user == call.user) {
                    return new JSONObject().put("rating", review.rating).put("review", review.review).put("rating_id", review.id).toString();
                }
            }
            return "1";
        });
        r.session(ApiUrls.PRODUCT_REVIEW_COUNT, call -> new JSONObject()
                .put("count", String.valueOf(reviews(call.backend.shop, call.param("product_id")).size())).toString());
        // A review of a product the account bought: a new one, or its earlier one changed.
        r.session(ApiUrls.SUBMIT_REVIEW_URL, call -> {
            Shop shop = call.backend.shop;
            BigDecimal rating;
            try {
                rating = new BigDecimal(call.param("rating"));
            } catch (NumberFormatException e) {
                return "2";
            }
            if (shop.product(call.param("product_id")) == null || rating.compareTo(BigDecimal.ONE) < 0 || rating.compareTo(new BigDecimal(5)) > 0
                    || call.param("review").isEmpty() || !bought(shop, call.user, call.param("product_id"))) {
                return "2";
            }
            Shop.Review review = null;
            for (Shop.Review old : reviews(shop, call.param("product_id"))) {
                if (old.user == call.user) {
                    review = old;
                }
            }
            if (review == null) {
                review = new Shop.Review();
                review.id = String.valueOf(shop.reviews.size() + 1);
                review.user = call.user;
                review.productId = call.param("product_id");
                shop.reviews.add(review);
            }
            review.rating = rating.stripTrailingZeros().toPlainString();
            review.review = call.param("review");
            review.updated = new Date();
            return "1";
        });
        // The cart: a variant's quantity set (0 removes it), within the stock.
        r.session(ApiUrls.UPDATE_CART, call -> {
            Shop.Variant variant = call.backend.shop.variant(call.param("product_details_id"));
            int quantity;
            try {
                quantity = new BigDecimal(call.param("quantity")).intValueExact();
            } catch (ArithmeticException | NumberFormatException e) {
                return "2";
            }
            if (variant == null || quantity < 0 || quantity > variant.stock) {
                return "2";
            }
            if (quantity == 0) {
                call.backend.shop.cart(call.user).remove(variant);
            } else {
                call.backend.shop.cart(call.user).put(variant, quantity);
            }
            return "1";
        });
        r.session(ApiUrls.CART_REMOVE_URL, call ->
                call.backend.shop.cart(call.user).remove(call.backend.shop.variant(call.param("product_details_id"))) == null ? "2" : "1");
        r.session(ApiUrls.CART, call -> {
            JSONArray list = new JSONArray();
            for (Map.Entry<Shop.Variant, Integer> line : call.backend.shop.cart(call.user).entrySet()) {
                Shop.Variant v = line.getKey();
                BigDecimal half = v.gst.divide(new BigDecimal(2));
                list.put(new JSONObject().put("product_details_id", v.id).put("quantity", String.valueOf(line.getValue()))
                        .put("product_id", v.product.id).put("product_name", v.product.name).put("image", v.product.image)
                        .put("size", v.size).put("measurement_unit", v.measurementUnit).put("unit_name", v.unitName)
                        .put("unit_price", v.price.toPlainString()).put("discount", v.discount.toPlainString())
                        .put("igst_rate", v.gst.toPlainString()).put("cgst_rate", half.toPlainString()).put("sgst_rate", half.toPlainString()));
            }
            return list.toString();
        });
        // Wishlist: type 1 adds, 2 removes; "3" already there, "4" another type.
        r.session(ApiUrls.UPDATE_WISHLIST, call -> {
            Shop.Product product = call.backend.shop.product(call.param("product_id"));
            if (!call.param("type").equals("1") && !call.param("type").equals("2")) {
                return "4";
            } else if (product == null) {
                return "2";
            } else if (call.param("type").equals("1")) {
                return call.backend.shop.wishlist(call.user).add(product) ? "1" : "3";
            }
            return call.backend.shop.wishlist(call.user).remove(product) ? "1" : "2";
        });
        // Addresses: the account's own (its profile) and those it saved.
        r.session(ApiUrls.DELIVERY_ADDRESS_LIST, call -> {
            JSONArray list = new JSONArray();
            for (Shop.Address a : call.backend.shop.addresses(call.user)) {
                list.put(new JSONObject().put("address_id", a.id).put("name", a.name).put("address", a.address).put("city", a.city)
                        .put("district", a.district).put("state", a.state).put("pincode", a.pincode).put("mobile_number", a.mobile));
            }
            return new JSONObject().put("default_address", defaultAddress(call.user)).put("address", list).toString();
        });
        r.session(ApiUrls.GET_ADDRESSES, call -> new JSONObject().put("default_address", defaultAddress(call.user)).toString());
        r.session(ApiUrls.ADD_ADDRESS, call -> saveAddress(call, new Shop.Address()));
        r.session(ApiUrls.UPDATE_ADDRESS, call -> {
            for (Shop.Address address : call.backend.shop.addresses(call.user)) {
                if (address.id.equals(call.param("address_id"))) {
                    return saveAddress(call, address);
                }
            }
            return "2";
        });
        r.session(ApiUrls.DELETE_ADDRESS, call ->
                call.backend.shop.addresses(call.user).removeIf(a -> a.id.equals(call.param("address_id"))) ? "1" : "2");
        r.session(ApiUrls.GET_DELIVERY_CHARGES, call -> {
            try {
                return Txn.money(deliveryCharge(new BigDecimal(call.param("amount"))));
            } catch (NumberFormatException e) {
                return "2";
            }
        });
        // The gateway order of an online payment; the gateway itself (which would take the money) is not rebuilt.
        r.session(ApiUrls.CREATE_PAYMENT_ORDER, call -> {
            BigDecimal amount;
            try {
                amount = new BigDecimal(call.param("amount"));
            } catch (NumberFormatException e) {
                return new JSONObject().put("status", "2").put("message", "Invalid amount").toString();
            }
            // The gateway order is only numbered here and its amount kept in paymentOrders. No
            // order is created with the gateway, so the payment gateway does not know this id.
            String id = "order_" + (call.backend.shop.paymentOrders.size() + 1);
            call.backend.shop.paymentOrders.put(id, amount);
            return new JSONObject().put("status", "1").put("r_order_id", id).put("payment_id", "pay_" + id).toString();
        });
        r.session(ApiUrls.PLACE_ORDER, ShopEndpoints::placeOrder);
        r.session(ApiUrls.ORDER_LIST, ShopEndpoints::orders);
        // OrdersActivity's filter asks with type 2 for how many orders it has (its paging stops there).
        r.session(ApiUrls.ORDERS_BY_TYPE, call -> call.param("type").equals("2")
                ? new JSONObject().put("count", String.valueOf(orderList(call).size())).toString() : orders(call));
        r.session(ApiUrls.ORDER_DETAILS, call -> {
            Shop.Order order = call.backend.shop.order(call.user, call.param("order_id"));
            if (order == null) {
                return "2";
            }
            JSONArray products = new JSONArray();
            for (Map.Entry<Shop.Variant, Integer> line : order.lines.entrySet()) {
                Shop.Variant v = line.getKey();
                products.put(new JSONObject().put("product_id", v.product.id).put("product_details_id", v.id).put("product_name", v.product.name)
                        .put("image", v.product.image).put("size", v.size).put("unit_name", v.unitName).put("quantity", String.valueOf(line.getValue()))
                        .put("amount", Txn.money(v.salePrice().multiply(new BigDecimal(line.getValue())))));
            }
            JSONArray history = new JSONArray();
            for (Map.Entry<String, Date> step : order.history.entrySet()) {
                history.put(new JSONObject().put("order_status", step.getKey()).put("status_date", time(step.getValue())));
            }
            Date delivered = order.history.get("4");
            return orderRow(order).put("products", products).put("status_history", history)
                    .put("delivery_date", delivered == null ? "null" : time(delivered)).toString();
        });
        // Return charges: the shop's flat amount ("2"; "1" would be a percentage).
        r.session(ApiUrls.ORDER_CHARGES, call -> new JSONObject().put("charges", Shop.RETURN_CHARGE.toPlainString()).put("is_flat_percent", "2").toString());
        // A return: of a delivered line, within 7 days of delivery, once; the money, less the return charge, goes
        // back to the wallet when paid by it.
        r.session(ApiUrls.RETURN_ORDER_URL, call -> {
            Shop.Order order = call.backend.shop.order(call.user, call.param("order_id"));
            Shop.Variant variant = call.backend.shop.variant(call.param("product_details_id"));
            if (order == null || variant == null || !order.lines.containsKey(variant) || call.param("reason").isEmpty()) {
                return "2";
            } else if (order.returns.containsKey(variant.id)) {
                return "3";
            } else if (order.history.get("4") == null) {
                return "5";
            }
            Calendar limit = Calendar.getInstance();
            limit.setTime(order.history.get("4"));
            limit.add(Calendar.DAY_OF_MONTH, 7);
            if (new Date().after(limit.getTime())) {
                return "4";
            }
            order.returns.put(variant.id, call.param("reason"));
            BigDecimal amount = variant.salePrice().multiply(new BigDecimal(order.lines.get(variant)));
            variant.stock += order.lines.get(variant);
            if (order.returns.size() == order.lines.size()) {
                call.backend.shop.setStatus(order, "6");
            }
            if ("1".equals(order.paymentType)) {
                Txn refund = call.backend.newTxn(call.user);
                refund.service = SERVICE;
                refund.number = order.number;
                refund.amount = amount.subtract(Shop.RETURN_CHARGE).max(BigDecimal.ZERO);
                refund.status = Txn.REFUND;
                refund.message = "Refund of returned " + variant.product.name;
                call.backend.credit(refund);
            }
            return "1";
        });
        // The invoice: a text file kept under files/, named in the reply's "review" (as the app reads it).
        r.session(ApiUrls.DOWNLOAD_ORDER_URL, call -> {
            Shop.Order order = call.backend.shop.order(call.user, call.param("product_id"));
            if (order == null) {
                return "1";
            }
            StringBuilder invoice = new StringBuilder("Invoice " + order.number + "\n" + time(order.date) + "\n");
            for (Map.Entry<Shop.Variant, Integer> line : order.lines.entrySet()) {
                invoice.append(line.getKey().product.name).append(" ").append(line.getKey().size).append(" x ").append(line.getValue())
                        .append(" = ").append(Txn.money(line.getKey().salePrice().multiply(new BigDecimal(line.getValue())))).append("\n");
            }
            invoice.append("Delivery ").append(Txn.money(order.deliveryCharges)).append("\nTotal ").append(Txn.money(order.total)).append("\n");
            String name = "invoice_" + order.number + ".txt";
            call.backend.files.put(name, invoice.toString().getBytes(StandardCharsets.UTF_8));
            return new JSONObject().put("rating_id", order.id).put("rating", "0").put("review", name).toString();
        });
    }

    private static String time(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    private static String groups(List<Shop.Group> groups, String parentId, String prefix) throws JSONException {
        JSONArray list = new JSONArray();
        for (Shop.Group group : groups) {
            if (group.parentId.equals(parentId)) {
                list.put(new JSONObject().put(prefix + "_id", group.id).put(prefix + "_name", group.name).put(prefix + "_img", group.image));
            }
        }
        return list.toString();
    }

    private static Shop.Group find(List<Shop.Group> groups, String id) {
        for (Shop.Group group : groups) {
            if (group.id.equals(id)) {
                return group;
            }
        }
        return new Shop.Group(id, "", "", "");
    }

    /**
     * The products of a list (ProductType): 1 flash sale, 2 top products, 4 featured (their sections), 3 best
     * sellers (most sold first), 5 a category, 6 a sub-category, 7 a brand, 8 a category or one product (the
     * category screen and a search pick send it), 9 one product; null for another type.
     */
    static List<Shop.Product> select(Shop shop, String type, String id) {
        List<Shop.Product> list = new ArrayList<>();
        for (Shop.Product p : shop.products) {
            boolean in;
            switch (type) {
                case "1": case "2": case "4": in = p.sections.contains(type); break;
                case "3": in = true; break;
                case "5": in = p.categoryId.equals(id); break;
                case "6": in = p.subCategoryId.equals(id); break;
                case "7": in = p.brandId.equals(id); break;
                case "8": in = p.categoryId.equals(id) || p.id.equals(id); break;
                case "9": in = p.id.equals(id); break;
                default: return null;
            }
            if (in) {
                list.add(p);
            }
        }
        if (type.equals("3")) {
            list.sort((a, b) -> b.sold - a.sold);
        }
        return list;
    }

    private static int offset(Call call, int size) {
        try {
            return Math.max(0, Math.min(size, Integer.parseInt(call.param("offset"))));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A page of products as the app reads them, with the flash sale's times (on today until midnight). */
    private static String products(Call call, List<Shop.Product> list) throws JSONException {
        if (list == null) {
            return "1";
        }
        Shop shop = call.backend.shop;
        int offset = offset(call, list.size());
        JSONArray products = new JSONArray();
        for (Shop.Product p : list.subList(offset, Math.min(list.size(), offset + PAGE))) {
            JSONArray variants = new JSONArray();
            for (Shop.Variant v : p.variants) {
                Integer inCart = shop.cart(call.user).get(v);
                variants.put(new JSONObject().put("product_details_id", v.id).put("size", v.size).put("measurement_unit", v.measurementUnit)
                        .put("unit_name", v.unitName).put("unit_price", v.price.toPlainString()).put("discount", v.discount.toPlainString())
                        .put("cart_quantity", String.valueOf(inCart == null ? 0 : inCart)));
            }
            BigDecimal rating = BigDecimal.ZERO;
            List<Shop.Review> reviews = reviews(shop, p.id);
            for (Shop.Review review : reviews) {
                rating = rating.add(new BigDecimal(review.rating));
            }
            products.put(new JSONObject().put("product_id", p.id).put("product_name", p.name).put("description", p.description)
                    .put("brand_id", p.brandId).put("brand_name", find(shop.brands, p.brandId).name).put("image", p.image)
                    .put("in_wishlist", shop.wishlist(call.user).contains(p) ? "1" : "0")
                    .put("rating", reviews.isEmpty() ? "0" : rating.divide(new BigDecimal(reviews.size()), 1, java.math.RoundingMode.HALF_UP).toPlainString())
                    .put("varients", variants));
        }
        Calendar end = Calendar.getInstance();
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        String start = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + " 00:00:00";
        return new JSONObject().put("products", products)
                .put("flash", new JSONObject().put("time", start).put("end_time", time(end.getTime())).put("status", "1")).toString();
    }

    private static List<Shop.Review> reviews(Shop shop, String productId) {
        List<Shop.Review> list = new ArrayList<>();
        for (Shop.Review review : shop.reviews) {
            if (review.productId.equals(productId)) {
                list.add(0, review);
            }
        }
        return list;
    }

    private static boolean bought(Shop shop, User user, String productId) {
        for (Shop.Order order : shop.orders) {
            for (Shop.Variant variant : order.lines.keySet()) {
                if (order.user == user && variant.product.id.equals(productId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JSONObject defaultAddress(User user) throws JSONException {
        JSONObject address = new JSONObject().put("first_name", user.firstName).put("last_name", user.lastName).put("mobile", user.mobile);
        for (String key : new String[]{"address", "village", "taluka", "district", "state", "pincode"}) {
            address.put(key, user.profile.optString(key));
        }
        return address;
    }

    private static String saveAddress(Call call, Shop.Address address) {
        if (call.param("name").isEmpty() || !call.param("mobile_number").matches("[0-9]{10}") || call.param("address").isEmpty()
                || !call.param("pincode").matches("[0-9]{6}")) {
            return "2";
        }
        if (address.id == null) {
            address.id = String.valueOf(call.backend.shop.addresses.values().stream().mapToInt(List::size).sum() + 1);
            call.backend.shop.addresses(call.user).add(address);
        }
        address.name = call.param("name");
        address.mobile = call.param("mobile_number");
        address.address = call.param("address");
        address.city = call.param("city");
        address.district = call.param("district");
        address.state = call.param("state");
        address.pincode = call.param("pincode");
        return "1";
    }

    static BigDecimal deliveryCharge(BigDecimal amount) {
        return amount.compareTo(Shop.FREE_DELIVERY_FROM) >= 0 ? BigDecimal.ZERO : Shop.DELIVERY_CHARGE;
    }

    /**
     * An order of the lines sent (order_details_list), priced from the catalogue: the total must be theirs
     * plus the delivery charge, each line within its stock. The cart is emptied of what was ordered.
     */
    private static String placeOrder(Call call) throws JSONException {
        Shop shop = call.backend.shop;
        String type = call.param("payment_type");
        if (!type.equals("1") && !type.equals("2") && !type.equals("3")) {
            return "8";
        }
        Shop.Order order = new Shop.Order();
        BigDecimal products = BigDecimal.ZERO;
        JSONArray lines = new JSONArray(call.param("order_details_list").isEmpty() ? "[]" : call.param("order_details_list"));
        for (int i = 0; i < lines.length(); i++) {
            Shop.Variant variant = shop.variant(lines.getJSONObject(i).optString("product_details_id"));
            int quantity = lines.getJSONObject(i).optInt("quantity");
            if (variant == null || quantity <= 0 || quantity > variant.stock) {
                return "2";
            }
            order.lines.put(variant, quantity);
            products = products.add(variant.salePrice().multiply(new BigDecimal(quantity)));
        }
        BigDecimal total;
        try {
            total = new BigDecimal(call.param("total_amount"));
        } catch (NumberFormatException e) {
            return "2";
        }
        order.deliveryCharges = deliveryCharge(products);
        order.total = products.add(order.deliveryCharges);
        if (order.lines.isEmpty() || order.total.compareTo(total) != 0) {
            return "2";
        }
        if (type.equals("2")) {
            // An online payment needs the gateway's signed details for a gateway order of this amount.
            JSONObject details = new JSONObject(call.param("razorpay_payment_details").isEmpty() ? "{}" : call.param("razorpay_payment_details"));
            // In this stub an online payment never places an order: it answers "6" when no gateway
            // details are sent and "7" for any details at all, because their signature is never
            // checked against the gateway. A backend that verifies the details would place the
            // order and take no wallet payment.
            return details.length() == 0 ? "6" : "7";
        }
        order.id = String.valueOf(shop.orders.size() + 1);
        order.number = "ORD" + (10001 + shop.orders.size());
        order.user = call.user;
        order.paymentType = type;
        order.address = new Shop.Address();
        order.address.name = call.param("name");
        order.address.address = call.param("address");
        if (type.equals("1")) {
            Txn txn = call.backend.newTxn(call.user);
            txn.service = SERVICE;
            txn.number = order.number;
            txn.amount = order.total;
            txn.message = "Order " + order.number;
            call.backend.pay(txn);
            if (!txn.status.equals(Txn.SUCCESS)) {
                return "5";
            }
            order.payment = txn;
        }
        for (Map.Entry<Shop.Variant, Integer> line : order.lines.entrySet()) {
            line.getKey().stock -= line.getValue();
            line.getKey().product.sold += line.getValue();
            shop.cart(call.user).remove(line.getKey());
        }
        shop.setStatus(order, "1");
        shop.orders.add(order);
        return "1";
    }

    private static JSONObject orderRow(Shop.Order order) throws JSONException {
        return new JSONObject().put("order_id", order.id).put("order_number", order.number).put("order_date", time(order.date))
                .put("order_status", order.status).put("total_amount", Txn.money(order.total));
    }

    /** A page of the account's orders (from offset) as the orders screen lists them. */
    private static String orders(Call call) throws JSONException {
        List<Shop.Order> list = orderList(call);
        int offset = offset(call, list.size());
        JSONArray rows = new JSONArray();
        for (Shop.Order order : list.subList(offset, Math.min(list.size(), offset + PAGE))) {
            rows.put(orderRow(order));
        }
        return rows.toString();
    }

    /** The account's orders, newest first, by the status filter: 1 pending (processing to picked up), 2 delivered, 3 cancelled or returned. */
    private static List<Shop.Order> orderList(Call call) {
        List<Shop.Order> list = new ArrayList<>();
        for (Shop.Order order : call.backend.shop.orders) {
            int status = Integer.parseInt(order.status);
            String group = status <= 3 ? "1" : status == 4 ? "2" : "3";
            if (order.user == call.user && (call.param("status").isEmpty() || call.param("status").equals(group))) {
                list.add(0, order);
            }
        }
        return list;
    }
}
