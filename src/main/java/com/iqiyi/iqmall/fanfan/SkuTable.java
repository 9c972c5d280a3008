/*
 * Builds a lookup table from a product's sku list and answers queries about a partial property
 * selection: which sku it points to, its price, the summed stock and whether any stock remains.
 * The constructor sizes the array, then initHeaders writes row 0 and fillRows writes one row per
 * sku; this order matters because fillRows places each value by searching row 0 for its pid. Every
 * public query first calls getAvailableKeys to narrow the sku indexes by the selected pid/vid
 * pairs, then reads the surviving rows.
 */
package com.iqiyi.iqmall.fanfan;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.iqiyi.iqmall.beans.fanfan.FanFanGoodsEntity;
import com.iqiyi.mall.common.util.NumberUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SkuTable {
    // 第0行为表头（index、各属性pid、quantity、price、skuId）；其余每行对应一个Sku，[n][0]为Sku的index
    protected final String[][] table;
    protected List<FanFanGoodsEntity.Skus> skus;

    /**
     * Fixed columns sit after the property columns; with two properties, quantity is 3, price 4
     * and skuId 5.
     */
    protected final int quantityColumn;
    protected final int priceColumn;
    protected final int skuIdColumn;

    private SkuTable(List<FanFanGoodsEntity.Skus> skus) {
        this.skus = skus != null ? skus : new ArrayList<FanFanGoodsEntity.Skus>();
        int rowCount;
        int columnCount;
        // A null or empty list still yields a 2 x 5 table whose data row stays all null, so every
        // query finds no sku.
        if (skus == null || skus.isEmpty()) {
            rowCount = 1;
            columnCount = 1;
        } else {
            rowCount = skus.size();
            // The number of property columns comes from the first sku with non-empty props, as in initHeaders.
            columnCount = 0;
            for (FanFanGoodsEntity.Skus s : skus) {
                if (s != null && s.getProps() != null && !s.getProps().isEmpty()) {
                    columnCount = s.getProps().size();
                    break;
                }
            }
        }

        quantityColumn = columnCount + 1;
        priceColumn = quantityColumn + 1;
        skuIdColumn = priceColumn + 1;

        // 所有属性 + 角标 + 数量 + 价格 + skuId 检索
        table = (String[][]) Array.newInstance(String.class, rowCount + 1, columnCount + 4);
        initHeaders();
        fillRows();
    }


    public static SkuTable create(List<FanFanGoodsEntity.Skus> skus) {
        return new SkuTable(skus);
    }

    /**
     * Uses the pid list of the first sku with non-empty props, the same sku that set the
     * constructor's column count, and writes pid c into column c + 1.
     */
    protected void initHeaders() {
        List<FanFanGoodsEntity.Props> props = null;
        Iterator<FanFanGoodsEntity.Skus> iterator = skus.iterator();
        while (iterator.hasNext()) {
            FanFanGoodsEntity.Skus next = iterator.next();
            if (next != null && next.getProps() != null && !next.getProps().isEmpty()) {
                props = next.getProps();
                break;
            }
        }
        if (props != null) {
            for (int c = 0, count = props.size(); c < count; c++) {
                table[0][c + 1] = props.get(c).getPid();
            }
        }

        table[0][0] = "index";
        table[0][quantityColumn] = "quantity";
        table[0][priceColumn] = "price";
        table[0][skuIdColumn] = "skuId";
    }

    /**
     * Starts from every row's index, including null for rows fillRows skipped, and drops a row
     * whenever its cell under the selected pid differs from the selected vid. A key starting with
     * "sku" loses its first four characters, so "sku_p1" is matched as "p1"; an empty key or value
     * adds no filter. Example: {p1: red} over rows red/S, red/M, blue/S keeps "0" and "1".
     */
    protected List<String> getAvailableKeys(ArrayMap<String, String> selected) {
        List<String> availableKeys = new ArrayList<>();
        for (int row = 1; row < table.length; row++) {
            availableKeys.add(table[row][0]);
        }
        String key, value;
        for (Map.Entry<String, String> entry : selected.entrySet()) {
            if (entry.getKey().startsWith("sku")) {
                key = entry.getKey().substring(4);
            } else {
                key = entry.getKey();
            }
            value = entry.getValue();

            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) continue;

            int index = findColumn(key);
            for (int row = 1; row < table.length; row++) {
                if (!value.equals(table[row][index])) {
                    availableKeys.remove(table[row][0]);
                }
            }
        }
        return availableKeys;
    }

    /**
     * Returns the skuId of the lowest-indexed remaining row; null when none remains or that index
     * is null.
     */
    public String getSkuId(ArrayMap<String, String> selected) {
        List<String> availabelKeys = getAvailableKeys(selected);
        String key = availabelKeys.isEmpty() ? "" : availabelKeys.get(0);
        if (TextUtils.isEmpty(key)) return null;

        for (int row = 1; row < table.length; row++) {
            if (key.equals(table[row][0])) {
                return table[row][skuIdColumn];
            }
        }
        return null;
    }

    /**
     * Adds up quantity over every remaining row with a non-empty index, passing 0 as the parse
     * default; rows with quantities "5" and "3" give 8.
     */
    public int getQuantity(ArrayMap<String, String> selected) {
        List<String> availabelKeys = getAvailableKeys(selected);
        int result = 0;
        for (int row = 1; row < table.length; row++) {
            for (String key : availabelKeys) {
                if (TextUtils.isEmpty(key)) continue;
                if (key.equals(table[row][0])) {
                    result += NumberUtils.parseInteger(table[row][quantityColumn], 0);
                }
            }
        }
        return result;
    }

    @Override
    public String toString() {
        if (table == null) return super.toString();

        StringBuilder table = new StringBuilder();
        for (int row = 0; row < this.table.length; row++) {
            for (int column = 0; column < this.table[row].length; column++) {
                table.append("|");
                String cell = this.table[row][column];
                cell = String.format("%-12s", cell);
                table.append(cell);
                table.append("|  ");
            }
            table.append("\n");
        }

        return table.toString();
    }

    /**
     * Writes the sku's list position as its index (row 1 holds "0") and each vid under the column
     * headed by its pid; skus with null or empty props are skipped, leaving their row null.
     * Quantity, price and id stay strings until queried.
     */
    protected void fillRows() {
        FanFanGoodsEntity.Skus item;
        FanFanGoodsEntity.Props p;

        for (int rows = 0, size = skus.size(); rows < size; rows++) {
            item = skus.get(rows);
            if (item == null || item.getProps() == null || item.getProps().isEmpty()) continue;
            table[rows + 1][0] = rows + "";
            int count = item.getProps() != null && !item.getProps().isEmpty() ? item.getProps().size() : 0;
            for (int c = 0; c < count; c++) {
                p = item.getProps().get(c);
                if (p == null) continue;
                table[rows + 1][findColumn(p.getPid())] = p.getVid();
            }

            table[rows + 1][quantityColumn] = item.getQuantity();
            table[rows + 1][priceColumn] = item.getPrice();
            table[rows + 1][skuIdColumn] = item.getId();
        }
    }

    public int getPrice(ArrayMap<String, String> selected) {
        List<String> availabelKeys = getAvailableKeys(selected);
        String key = availabelKeys.isEmpty() ? "" : availabelKeys.get(0);
        if (TextUtils.isEmpty(key)) return -1;

        for (int row = 1; row < table.length; row++) {
            if (key.equals(table[row][0])) {
                return NumberUtils.parseInteger(table[row][priceColumn], 0);
            }
        }
        return -1;
    }

    /**
     * Returns 0, the index column, for an empty or unknown title.
     */
    protected int findColumn(String title) {
        if (TextUtils.isEmpty(title)) return 0;
        int c = 0;
        for (; c < table[0].length; c++) {
            if (!TextUtils.isEmpty(table[0][c]) && table[0][c].equals(title)) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Stops at the first remaining row whose parsed quantity exceeds 0.
     */
    public boolean hasStock(ArrayMap<String, String> selected) {
        List<String> availabelKeys = getAvailableKeys(selected);

        for (int row = 1; row < table.length; row++) {
            for (String key : availabelKeys) {
                if (TextUtils.isEmpty(key)) continue;
                if (key.equals(table[row][0]) && NumberUtils.parseInteger(table[row][quantityColumn], 0) > 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
