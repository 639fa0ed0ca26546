package app.database.adapters;

/**
 * One group's stored order as read from a content table: groupId is the content rows' groupId
 * (the group's id, as text) and order their group_order.
 */
public final class GroupOrderRow {
    public String groupId;
    public int order;
}
