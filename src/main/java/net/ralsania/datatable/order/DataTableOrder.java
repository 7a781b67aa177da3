/*
 * Holds an ordered list of per-column sort orders, whose first byGroupCount entries form a
 * by-group prefix. Instances are made through the nested builder, which Jackson also uses for
 * deserialization. The builder's add, set and remove methods edit its array and keep byGroupCount
 * pointing at a prefix. Its build method checks that count against the array length, rejects null
 * and duplicate columns, and then calls the generated _build.
 */
package net.ralsania.datatable.order;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.NonFinal;

import net.ralsania.datatable.ExMsgs;

import org.jspecify.annotations.Nullable;

@Value
@NonFinal
@AllArgsConstructor
@Builder(
        toBuilder = true,
        buildMethodName = "_build"
)
@JsonDeserialize(builder = DataTableOrder.DataTableOrderBuilder.class)
public class DataTableOrder {
    /**
     * Shared empty order; build forces its byGroupCount to 0.
     */
    public static final DataTableOrder NO_ORDER = DataTableOrder.builder()
            .orders(new DataTableColumnOrder[0])
            .build();

    /**
     * Returns true only for a non-null order that is not equal to NO_ORDER and has at least one
     * column order.
     */
    public static boolean isRealOrder(@Nullable DataTableOrder aOrder) {
        if (aOrder == null) {
            return false;
        }
        if (Objects.equals(aOrder, DataTableOrder.NO_ORDER)) {
            return false;
        }
        return aOrder.getOrderCount() > 0;
    }

    @NonNull
    private final DataTableColumnOrder[] orders;

    /**
     * Number of leading entries in orders that belong to the by-group; build keeps it within 0 to
     * orders.length.
     */
    private final int byGroupCount;

    /**
     * Returns a copy, so callers cannot change this instance's array.
     */
    public DataTableColumnOrder[] getOrders() {
        return Arrays.copyOf(orders, orders.length);
    }

    /**
     * Column names of the by-group prefix, e.g. orders [a, b, c] with byGroupCount 2 gives [a, b].
     */
    @JsonIgnore
    public List<String> getByVariables() {
        if (byGroupCount <= 0) {
            return Collections.emptyList();
        }
        return Arrays.stream(orders, 0, byGroupCount)
                .map(DataTableColumnOrder::getColumn)
                .toList();
    }

    @JsonIgnore
    public Stream<DataTableColumnOrder> getOrdersAsStream() {
        return Arrays.stream(this.orders);
    }

    @JsonIgnore
    public int getOrderCount() {
        return orders.length;
    }

    @JsonIgnore
    public DataTableColumnOrder getOrder(int aIndex) {
        return orders[aIndex];
    }

    @JsonIgnore
    public @Nullable DataTableColumnOrder getOrderForColumn(String aColumnName) {
        int idx = getOrderIndexForColumn(aColumnName);
        return idx >= 0 ? orders[idx] : null;
    }

    /**
     * Linear scan comparing column names; build guarantees at most one match, and -1 means the
     * column is not ordered.
     */
    public int getOrderIndexForColumn(String aColumnName) {
        for (int i = 0; i < orders.length; i++) {
            DataTableColumnOrder o = orders[i];
            if (o.getColumn().equals(aColumnName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Renders the orders comma-separated, with the by-group in parentheses, e.g. "(a, b), c" for
     * byGroupCount 2 of 3, or "(a, b, c)" when all three are grouped.
     */
    @Override
    public String toString() {
        int cnt = getOrderCount();

        if (cnt == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();

        if (byGroupCount > 0) {
            sb.append('(');
        }

        for (int i = 0; i < cnt; i++) {
            if (i > 0) {
                // Closes the group just before the first column order outside it.
                if (byGroupCount == i) {
                    sb.append(')');
                }
                sb.append(", ");
            }
            DataTableColumnOrder co = getOrder(i);
            sb.append(co);
        }
        // Closes the group when it covers every order, since the loop never reaches index cnt.
        if (this.byGroupCount == cnt) {
            sb.append(')');
        }

        return sb.toString();
    }

    /**
     * An empty prefix lets Jackson call the Lombok-style setters such as orders(...) and
     * byGroupCount(...).
     */
    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class DataTableOrderBuilder {
        public DataTableOrder build() {
            if (orders == null) {
                orders = new DataTableColumnOrder[0];
            }
            // An empty order can have no by-group, so any count set earlier is discarded.
            if (orders.length == 0) {
                byGroupCount = 0;
                return _build();
            }
            // A count may equal orders.length, meaning every order is grouped.
            if (byGroupCount < 0 || byGroupCount > orders.length) {
                throw new IllegalStateException(ExMsgs.indexOutOfBounds("ByGroupCount", byGroupCount, 0, orders.length + 1));
            }
            // check for duplicate columns in the order definition
            Set<String> nameSet = new HashSet<>();
            for (DataTableColumnOrder co : orders) {
                if (co == null) {
                    throw new NullPointerException("Found at least one order to be null, what is not allowed!");
                }
                String name = co.getColumn();
                if (nameSet.contains(name)) {
                    throw new IllegalStateException("Multiple orders defined for column %s".formatted(name));
                }
                nameSet.add(name);
            }

            return _build();
        }

        /**
         * Varargs convenience over the generated orders(...) setter.
         */
        public DataTableOrderBuilder setOrders(DataTableColumnOrder... aOrders) {
            return orders(aOrders);
        }

        public DataTableOrderBuilder addOrder(String aColumn, OrderDirection aDirection) {
            DataTableColumnOrder co = DataTableColumnOrder.builder()
                    .column(aColumn)
                    .direction(aDirection)
                    .build();

            return this.addOrder(co);
        }

        public DataTableOrderBuilder addOrder(DataTableColumnOrder aOrder) {
            return addOrder(aOrder, false);
        }

        /**
         * Replaces the array instead of writing into it, so an array passed in earlier or taken
         * over by toBuilder stays unchanged.
         */
        public DataTableOrderBuilder setOrder(int aIndex, @NonNull DataTableColumnOrder aOrder) {
            int length = this.orders == null ? 0 : this.orders.length;
            if (length <= aIndex) {
                throw new IndexOutOfBoundsException(ExMsgs.indexOutOfBounds("index", aIndex, 0, length));
            }
            DataTableColumnOrder[] newOrders = Arrays.copyOf(this.orders, orders.length);
            newOrders[aIndex] = aOrder;
            orders = newOrders;

            return this;
        }

        /**
         * The order is added to the by-group only if every existing order is already grouped,
         * which keeps the group a prefix. With [a, b] and count 2, adding c gives count 3; with
         * count 1, c is appended ungrouped.
         */
        public DataTableOrderBuilder addOrder(@NonNull DataTableColumnOrder aOrder, boolean aAddToByGroup) {
            if (orders == null || orders.length == 0) {
                // no orders here so far
                setOrders(aOrder);
                if (aAddToByGroup) {
                    byGroupCount++;
                }
                return this;
            }

            // check if one of the current orders is refering to the same column as the order to add
            removeOrder(aOrder.getColumn());

            // append the new order to all previous orders
            DataTableColumnOrder[] res = Arrays.copyOf(orders, orders.length + 1);
            res[res.length - 1] = aOrder;
            setOrders(res);
            if (aAddToByGroup && byGroupCount == res.length - 1) {
                byGroupCount++;
            }
            return this;
        }

        /**
         * The new first entry always joins the by-group, because a group must start at index 0.
         */
        public DataTableOrderBuilder addOrderFirst(@NonNull DataTableColumnOrder aOrder) {
            if (orders == null || orders.length == 0) {
                // no orders here so far
                setOrders(aOrder);
                byGroupCount++;
                return this;
            }

            // check if one of the current orders is refering to the same column as the order to add
            removeOrder(aOrder.getColumn());

            // put the new order in front of all previous orders
            DataTableColumnOrder[] res = new DataTableColumnOrder[orders.length + 1];
            System.arraycopy(orders, 0, res, 1, orders.length);
            res[0] = aOrder;
            setOrders(res);
            // If removeOrder took the column out of the group, this increment restores the count;
            // e.g. [a, b] with count 1, adding a first gives [a, b] with count 1.
            byGroupCount++;
            return this;
        }

        /**
         * Removes only the first order on the given column. The count drops when that order lay
         * inside the by-group, e.g. removing b from [a, b, c] with count 2 leaves [a, c] with
         * count 1.
         */
        public DataTableOrderBuilder removeOrder(@NonNull String aColumn) {
            if (orders == null || orders.length == 0) {
                return this;
            }

            for (int i = 0; i < orders.length; i++) {
                if (orders[i].getColumn().equals(aColumn)) {
                    DataTableColumnOrder[] newArr = new DataTableColumnOrder[orders.length - 1];
                    System.arraycopy(orders, 0, newArr, 0, i);
                    if (orders.length > i + 1) {
                        System.arraycopy(orders, i + 1, newArr, i, orders.length - i - 1);
                    }
                    this.orders = newArr;
                    if (i < byGroupCount) {
                        byGroupCount--;
                    }
                    break;
                }
            }
            return this;
        }
    }
}
