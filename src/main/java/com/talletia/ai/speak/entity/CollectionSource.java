package com.talletia.ai.speak.entity;

/**
 * A music source the user has collections in (name, icon, source_type such as "migu" or "kugou",
 * and how many collections the user keeps there), as IFlyMgr.getCollectionSource posts it.
 */
public class CollectionSource {
    private String name, icon, source_type;
    private int user_collections_count;

    public void setName(String name) { this.name = name; }
    public void setIcon(String icon) { this.icon = icon; }
    public void setSource_type(String source_type) { this.source_type = source_type; }
    public void setUser_collections_count(int count) { this.user_collections_count = count; }
}
