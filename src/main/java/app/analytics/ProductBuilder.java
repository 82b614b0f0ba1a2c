/*
 * Fills a CacheProto.Catalog with entries built from listener data. Four inner writers, numbered 1
 * to 4, each overwrite one entry array of the shared catalog with entries built from listeners and
 * their labels. buildPromotions and buildImpressions instead append a new empty entry to entries
 * or archived and return a ProductStore wrapping it. buildProducts turns each listener attribute
 * into a named Attribute with a converted revision.
 */
package app.analytics;

import app.proto.Messages;
import app.wire.CacheProto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductBuilder implements ProviderFactoryContract {
    public CacheProto.Catalog data;
    public ProviderContract productWriter;
    public ProviderContract promotionWriter;
    public ProviderContract impressionWriter;
    public ProviderContract actionWriter;

    /**
     * The catalog is held by reference, so every writer and builder method changes the snapshot
     * passed in.
     */
    public ProductBuilder(CacheProto.Catalog snapshot) {
        this.data = snapshot;
        this.productWriter = this.new ProductListWriter(1);
        this.promotionWriter = this.new ProductListWriter(2);
        this.impressionWriter = this.new ProductListWriter(3);
        this.actionWriter = this.new ProductListWriter(4);
    }

    /**
     * Builds one entry per listener, adding attributes in the map's iteration order; a listener
     * without attributes yields an entry with none appended.
     */
    public static CacheProto.Entry buildProducts(ListenerContracts.Listener listener) {
        CacheProto.Entry entry = new CacheProto.Entry();
        for (Map.Entry<String, Messages.Node> attributeEntry : listener.getAttributes().entrySet()) {
            CacheProto.Attribute attribute = new CacheProto.Attribute();
            attribute.name = attributeEntry.getKey();
            attribute.revision = NodeConverter.convert(attributeEntry.getValue());
            entry.attributes = RepeatedFields.appendAttribute(entry.attributes, attribute);
        }
        return entry;
    }

    @Override
    public ProviderContract getProductWriter() {
        return this.productWriter;
    }

    @Override
    public void setRawData(Messages.Node node) {
        // Replaces any revision set earlier.
        this.data.revision = NodeConverter.convert(node);
    }

    @Override
    public ProviderContract getPromotionWriter() {
        return this.promotionWriter;
    }

    @Override
    public ProviderContract getImpressionWriter() {
        return this.impressionWriter;
    }

    @Override
    public ProviderContract getActionWriter() {
        return this.actionWriter;
    }

    @Override
    public StoreContract buildPromotions() {
        CacheProto.Entry entry = new CacheProto.Entry();
        CacheProto.Catalog catalog = this.data;
        // The new entry is appended to the catalog before being wrapped, so it is already part of
        // the catalog when the ProductStore is returned.
        catalog.entries = RepeatedFields.appendEntry(catalog.entries, entry);
        return new ProductStore(entry);
    }

    @Override
    public StoreContract buildImpressions() {
        CacheProto.Entry entry = new CacheProto.Entry();
        CacheProto.Catalog catalog = this.data;
        catalog.archived = RepeatedFields.appendEntry(catalog.archived, entry);
        return new ProductStore(entry);
    }

    /**
     * The type fixed at construction decides which catalog array addAll overwrites; the values are
     * listed in TypeIds.
     */
    public class ProductListWriter implements ProviderContract {
        public final int type;

        public ProductListWriter(int type) {
            this.type = type;
        }

        @Override
        public void addAll(List<ListenerContracts.Listener> listeners, List<String> labels) {
            // Labels pair with listeners by index: with three listeners and labels [a, b], the
            // entries get a, b and Unknown, and any extra labels are ignored.
            ArrayList entries = new ArrayList(listeners.size());
            for (int i = 0; i < listeners.size(); i++) {
                entries.add(ProductBuilder.buildProducts(listeners.get(i)));
                // Entries without a matching label are labelled "Unknown"
                if (i < labels.size()) {
                    ((CacheProto.Entry) entries.get(i)).label = labels.get(i);
                } else {
                    ((CacheProto.Entry) entries.get(i)).label = "Unknown";
                }
            }
            CacheProto.Entry[] entryArray = (CacheProto.Entry[]) entries.toArray(new CacheProto.Entry[0]);
            int typeId = this.type;
            // Each call replaces the whole array instead of appending, so a second addAll on the
            // same writer discards the first batch. Type 4 goes to shared; any other value only
            // logs a warning and the built entries are dropped.
            if (typeId == 1) {
                ProductBuilder.this.data.hidden = entryArray;
            } else if (typeId == 2) {
                ProductBuilder.this.data.drafts = entryArray;
            } else if (typeId == 3) {
                ProductBuilder.this.data.pinned = entryArray;
            } else if (typeId != 4) {
                Logger.warn("unknown type in translateAndAddAll: " + this.type);
            } else {
                ProductBuilder.this.data.shared = entryArray;
            }
        }

        /**
         * Names for the type numbers passed in ProductBuilder's constructor.
         */
        public class TypeIds {
            public static final int TYPE_ACTION = 4;
            public static final int TYPE_IMPRESSION = 3;
            public static final int TYPE_PRODUCT = 1;
            public static final int TYPE_PROMOTION = 2;
        }
    }
}
