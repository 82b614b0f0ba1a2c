/*
 * Adds listener-derived entries to a CacheProto.Index and creates catalogs inside it, handing each
 * new catalog to a ProductBuilder to fill.
 */
package app.analytics;

import app.wire.CacheProto;

import java.util.Set;

public class ProductSetBuilder implements ListenerRegistryContract {
    public CacheProto.Index data;

    public ProductSetBuilder(CacheProto.Index index) {
        this.data = index;
    }

    @Override
    public void addAllProducts(Set<ListenerContracts.Listener> set) {
        for (ListenerContracts.Listener listener : set) {
            CacheProto.Index index = this.data;
            // Appends one entry per set element, in the set's iteration order.
            index.entries = RepeatedFields.appendEntry(index.entries, ProductBuilder.buildProducts(listener));
        }
    }

    @Override
    public ProviderFactoryContract build() {
        // Each build call appends a fresh empty catalog to the index, so calling it twice yields
        // two catalogs.
        CacheProto.Catalog catalog = new CacheProto.Catalog();
        CacheProto.Index index = this.data;
        index.catalogs = RepeatedFields.appendCatalog(index.catalogs, catalog);
        return new ProductBuilder(catalog);
    }
}
