// Stand-in for the Baidu search SDK: the small place list that PoiSearch searches (positions in BD09LL, around central Beijing and Shanghai).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Holds 17 fixed places, parsed once from pipe-separated rows into an unmodifiable list. An entry
 * matches a search when its name, category words or address contain the trimmed keyword, ignoring
 * case, and its city key equals the asked city's. Baidu's SDK answers POI searches from its online
 * service instead.
 */
final class PoiData {

    /** uid | name | category words | address | city | phone | latitude | longitude */
    private static final String[] ROWS = {
        "bj-0001|东单加油站|加油站 gas station|北京市东城区东单北大街1号|北京市|(010)65100001|39.9140|116.4240",
        "bj-0002|建国门加油站|加油站 gas station|北京市东城区建国门内大街8号|北京市|(010)65100002|39.9110|116.4420",
        "bj-0003|西单加油站|加油站 gas station|北京市西城区西单北大街20号|北京市|(010)66100003|39.9130|116.3800",
        "bj-0004|王府井地下停车场|停车场 parking|北京市东城区王府井大街100号|北京市|(010)65100004|39.9170|116.4170",
        "bj-0005|前门停车场|停车场 parking|北京市东城区前门东大街5号|北京市|(010)65100005|39.9050|116.4050",
        "bj-0006|东四汽车服务中心|汽车维修 4S店 car service repair|北京市东城区东四十条30号|北京市|(010)64100006|39.9390|116.4400",
        "bj-0007|东长安街酒店|酒店 hotel|北京市东城区东长安街33号|北京市|(010)65100007|39.9100|116.4150",
        "bj-0008|王府井餐厅|餐厅 restaurant|北京市东城区王府井大街200号|北京市|(010)65100008|39.9180|116.4160",
        "bj-0009|机场路加油站|加油站 gas station|北京市顺义区机场路2号|北京市|(010)64500009|40.0850|116.6050",
        "bj-0010|望京汽车服务中心|汽车维修 4S店 car service repair|北京市朝阳区望京街10号|北京市|(010)64700010|40.0020|116.4800",
        "sh-0001|人民广场加油站|加油站 gas station|上海市黄浦区西藏中路100号|上海市|(021)63200001|31.2330|121.4850",
        "sh-0002|南京东路停车场|停车场 parking|上海市黄浦区南京东路300号|上海市|(021)63200002|31.2410|121.4880",
        "sh-0003|外滩酒店|酒店 hotel|上海市黄浦区中山东一路20号|上海市|(021)63200003|31.2450|121.4970",
        "sh-0004|黄浦汽车服务中心|汽车维修 4S店 car service repair|上海市黄浦区延安东路50号|上海市|(021)63200004|31.2320|121.4900",
        "sh-0005|陆家嘴加油站|加油站 gas station|上海市浦东新区陆家嘴环路10号|上海市|(021)58800005|31.2450|121.5150",
        "sh-0006|虹桥路加油站|加油站 gas station|上海市长宁区虹桥路2550号|上海市|(021)62200006|31.2000|121.3450",
        "sh-0007|静安餐厅|餐厅 restaurant|上海市静安区南京西路1000号|上海市|(021)62500007|31.2330|121.4600",
    };

    static final class Entry {
        final String uid;
        final String name;
        final String category;
        final String address;
        final String city;
        final String phone;
        final LatLng location;

        Entry(String row) {
            String[] f = row.split("\\|");
            uid = f[0];
            name = f[1];
            category = f[2];
            address = f[3];
            city = f[4];
            phone = f[5];
            location = new LatLng(Double.parseDouble(f[6]), Double.parseDouble(f[7]));
        }

        /** A keyword matches when the name, the category words or the address contain it. */
        boolean matches(String keyword) {
            String k = keyword.trim().toLowerCase(Locale.ROOT);
            return name.toLowerCase(Locale.ROOT).contains(k)
                    || category.toLowerCase(Locale.ROOT).contains(k)
                    || address.toLowerCase(Locale.ROOT).contains(k);
        }

        boolean inCity(String cityName) {
            return cityKey(city).equals(cityKey(cityName));
        }

        PoiInfo toPoiInfo() {
            PoiInfo info = new PoiInfo();
            info.uid = uid;
            info.name = name;
            info.address = address;
            info.city = city;
            info.phoneNum = phone;
            info.location = location;
            return info;
        }
    }

    static final List<Entry> ENTRIES;

    static {
        List<Entry> entries = new ArrayList<>();
        for (String row : ROWS) {
            entries.add(new Entry(row));
        }
        ENTRIES = Collections.unmodifiableList(entries);
    }

    private PoiData() {
    }

    /** "北京市", "北京" and "Beijing" name the same city. */
    static String cityKey(String cityName) {
        String c = cityName.trim().toLowerCase(Locale.ROOT);
        if (c.endsWith("市")) {
            c = c.substring(0, c.length() - 1);
        }
        if (c.equals("beijing")) {
            return "北京";
        }
        if (c.equals("shanghai")) {
            return "上海";
        }
        return c;
    }
}
