/*
 * Static helpers shared across screens: they normalise strings and numbers for display, map
 * integer status, meal and pay codes to Chinese labels or resource ids, and render ZXing bit
 * matrices into Bitmaps. They also deep-copy Serializable objects through an in-memory object
 * stream and parse "lng,lat" strings into Baidu LatLng values for distance text. The class has no
 * fields, so no call depends on an earlier one. getMealShowStrAll builds on getMealShowStr, and
 * getShowLocationDistance builds on parseLocationForLatLng.
 */
package com.syterio.android.business.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.LocationManager;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.blankj.utilcode.util.StringUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syterio.android.business.AppConstants;
import com.syterio.android.business.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class CommUtils {

    /**
     * 获取非空字符串
     */
    public static String getNotNullStr(String str) {
        // Both a real null and the literal text "null" become an empty string; any other value,
        // including blank text, is returned as it is.
        if (str == null) {
            return "";
        }
        if (StringUtils.equals("null", str)) {
            return "";
        }
        return str;
    }

    /**
     * 转换成两位小数
     */
    public static String getDecimalDouble(double value) {
        // Falls back to "0.00" if formatting throws; the pattern always keeps two decimals, so
        // 3.456 gives "3.46" and 2.5 gives "2.50".
        String result = "0.00";
        DecimalFormat df2 = new DecimalFormat("0.00");
        try {
            result = df2.format(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 判断定位服务是否已经开启
     */
    public static boolean isLocServiceEnable(Context context) {
        // Reports true if at least one of the GPS and network providers is enabled, and false only
        // when both are off.
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        }

        return false;
    }

    /**
     * Returns a color resource id for an order status badge: waitPay is red, cancel is gray 66,
     * paid uses the title color, and completed or any unknown status keeps the common gray
     * default. The later separate if blocks only change the result for their own status, so
     * together they act as one lookup.
     */
    public static int getOrderStatusShowBg(int orderStatus) {
        int color = R.color.color_common_gray;
        if (orderStatus == AppConstants.OrderStatus.waitPay) {
            color = R.color.color_red;
        } else if (orderStatus == AppConstants.OrderStatus.completed) {
            color = R.color.color_common_gray;
        }
        if (orderStatus == AppConstants.OrderStatus.cancel) {
            color = R.color.colorGray66;
        }
        if (orderStatus == AppConstants.OrderStatus.paid) {
            color = R.color.color_common_title;
        }
        return color;
    }

    /**
     * 获取展示用的图片
     */
    public static int getMealShowBg(int type) {
        // Types 1 to 4 each select a background image; any other value keeps the type-1 image as
        // the default, unlike getMealShowStr, which returns an empty label for unknown types.
        int bgRes = R.mipmap.ic_bg_zaocan;
        if (1 == type) {
            bgRes = R.mipmap.ic_bg_zaocan;
        } else if (2 == type) {
            bgRes = R.mipmap.ic_bg_wucan;
        } else if (3 == type) {
            bgRes = R.mipmap.ic_bg_shangcheng;
        } else if (4 == type) {
            bgRes = R.mipmap.ic_bg_wancan;
        }

        return bgRes;
    }

    /**
     * 获取餐类型组合后的展示字符串
     */
    public static String getMealShowStrAll(String multiTypeStr) {
        // Blank or null input gives an empty string. Otherwise each comma-separated code goes
        // through Integer.parseInt, so an item with spaces or non-digits throws
        // NumberFormatException, and an unknown code adds an empty label. Example: "1,4" gives
        // "早餐,晚餐".
        if (!StringUtils.isTrimEmpty(multiTypeStr)) {
            StringBuilder temp = new StringBuilder();
            String[] types = multiTypeStr.split(",");
            for (String type : types) {
                temp.append(getMealShowStr(Integer.parseInt(type)));
                temp.append(",");
            }
            // Every item appends a trailing comma, so this strips the last one: "2" first becomes
            // "午餐," and then "午餐".
            if (temp.lastIndexOf(",") == temp.length() - 1) {
                return temp.substring(0, temp.length() - 1);
            }
            return "";
        } else {
            return "";
        }
    }

    /**
     * 生成一维条码
     */
    public static Bitmap createOneDCode(String data) throws WriterException {
        // 生成一维条码,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix matrix = writer.encode(data, BarcodeFormat.CODE_128, 1000, 400);
        // Width and height are read back from the matrix rather than assumed, so the pixel array
        // below always matches the size ZXing produced.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // 二维矩阵转为一维像素数组,也就是一直横着排了
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Only set modules are written as opaque black; every other pixel stays 0, which
                // in ARGB_8888 is fully transparent, so whatever lies behind the view shows
                // through.
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Row-major indexing y * width + x matches the stride of width passed here; for example,
        // pixel (3, 2) in a 1000-wide matrix sits at index 2003.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }


    /**
     * 生成二维码
     */
    public static Bitmap createQRCode(String content, int width, int height) {
        Bitmap bitmap = null;
        try {
            // Null or empty content returns null without encoding, so callers must handle a null
            // Bitmap; a WriterException also leaves the result null.
            if (content == null || "".equals(content)) {
                return null;
            }
            // 配置参数
            Map<EncodeHintType, Object> map = new Hashtable<>();
            // The UTF-8 hint makes non-ASCII content, such as Chinese text, go into the code as
            // UTF-8 bytes.
            map.put(EncodeHintType.CHARACTER_SET, "utf-8");

            if (content.length() < 1) {
                return null;
            }
            // 图像数据转换，使用了矩阵转换
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, map);
            // The array and both loops use the requested width and height, so the Bitmap has
            // exactly that size; unlike createOneDCode, unset modules are painted opaque white.
            int[] pixels = new int[width * height];
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }

                }
            }
            // 生成二维码图片的格式，使用ARGB_8888
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * 集合对象深度拷贝
     *
     * @param srcs 原集合对象
     * @param <T>  支持类型
     * @return 新的集合对象
     */
    public static <T> ArrayList<T> deepCopyArray(ArrayList<T> srcs) throws IOException, ClassNotFoundException {
        //将对象写到流里
        ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
        // Serializes the whole list into memory and reads it back, so every element and everything
        // it references must implement Serializable, or writeObject throws
        // NotSerializableException; the copy shares no object references with the source.
        ObjectOutputStream outStream = new ObjectOutputStream(byteOutStream);
        outStream.writeObject(srcs);
        //从流里读出来
        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(byteOutStream.toByteArray());
        ObjectInputStream inputStream = new ObjectInputStream(byteInputStream);
        // The cast is unchecked; it holds because the stream contains exactly the ArrayList
        // written above.
        return (ArrayList<T>) inputStream.readObject();
    }

    /**
     * 对象深度拷贝
     *
     * @param object 原对象
     * @param <T>    支持类型
     * @return 新的对象
     */
    public static <T> T deepCopyObject(T object) throws IOException, ClassNotFoundException {
        //将对象写到流里
        ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
        ObjectOutputStream outStream = new ObjectOutputStream(byteOutStream);
        // Same stream round trip as deepCopyArray, for any single Serializable object graph; a
        // null argument comes back as null.
        outStream.writeObject(object);
        //从流里读出来
        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(byteOutStream.toByteArray());
        ObjectInputStream inputStream = new ObjectInputStream(byteInputStream);
        return (T) inputStream.readObject();
    }

    /**
     * Only NumberFormatException is caught, so unparseable text such as "abc" yields 0 instead of
     * an error, while "1.5" yields 1.5.
     */
    public static double parseDouble(String str) {
        double result = 0;
        try {
            result = Double.parseDouble(str);
        } catch (NumberFormatException e) {
        }
        return result;
    }

    /**
     * 解析"lng,lat"格式的位置字符串
     * lng = location[0]
     * lat = location[1]
     */
    public static Double[] parseLocation(String locations) {
        // Empty input gives {0.0, 0.0}. Otherwise the text must hold at least two comma-separated
        // numbers, longitude first: "116.4,39.91" gives {116.4, 39.91}, and any items after the
        // second are ignored.
        if (StringUtils.isEmpty(locations)) {
            return new Double[]{0.0, 0.0};
        }
        String[] splitTemp = locations.split(",");
        return new Double[]{Double.parseDouble(splitTemp[0]), Double.parseDouble(splitTemp[1])};
    }

    /**
     * Parses the same "lng,lat" text as parseLocation but swaps the order, because LatLng takes
     * latitude first: "116.4,39.91" becomes LatLng(39.91, 116.4). Empty input maps to LatLng(0,
     * 0).
     */
    public static LatLng parseLocationForLatLng(String locations) {
        if (StringUtils.isEmpty(locations)) {
            return new LatLng(0, 0);
        }
        String[] splitTemp = locations.split(",");
        Double[] doubleLocation = new Double[]{Double.parseDouble(splitTemp[0]), Double.parseDouble(splitTemp[1])};
        return new LatLng(doubleLocation[1], doubleLocation[0]);
    }

    /**
     * 获取定位和当前位置的距离
     */
    public static String getShowLocationDistance(String targetStr, LatLng nowLatlng) {
        // Returns "0km" when the current position is null, and an empty target is measured from
        // LatLng(0, 0). DistanceUtil gives metres; under 1 km the value is shown in metres,
        // otherwise in kilometres, with at most two decimals from "#.##". Example: 850 m is 0.85
        // km, below 1, so "850m"; 12345.678 m gives "12.35km".
        String result = "0km";
        LatLng latLng = parseLocationForLatLng(targetStr);
        if (nowLatlng != null) {
            result = "0km";
            // 获取两点距离 单位米
            double distance = DistanceUtil.getDistance(latLng, nowLatlng);
            DecimalFormat df = new DecimalFormat("#.##");
            String unit;
            double showDistance = distance / 1000;
            if (showDistance < 1) {
                unit = "m";
                showDistance = showDistance * 1000;
            } else {
                unit = "km";
            }
            result = df.format(showDistance) + unit;
        }
        return result;
    }

    /**
     * 获取时间的展示字符串
     */
    public static String getTimeShow(int second) {
        // Above 3600 seconds only hours and minutes are shown and the seconds are dropped: 3725
        // gives hour 1, rest 125 and min 2, so "1小时2分钟". From 61 to 3600 it shows minutes and
        // seconds, so 3600 gives "60分钟0秒"; 60 or less, including negatives, shows raw seconds such
        // as "60秒".
        String result;
        if (second > 60) {
            if (second > 3600) {
                long hour = second / 60 / 60;
                long restSeconds = second - hour * 60 * 60;
                long min = restSeconds / 60;
                result = hour + "小时" + min + "分钟";
            } else {
                long min = second / 60;
                long s = second % 60;
                result = min + "分钟" + s + "秒";
            }
        } else {
            result = second + "秒";
        }
        return result;
    }

    /**
     * 获取审核状态的展示字符串
     */
    public static String getAuditStatus(int auditStatus) {
        // Unknown values fall back to the pending label, the same text that waitReview gets.
        String result = "待审核";
        if (AppConstants.OrderReviewStatus.waitReview == auditStatus) {
            result = "待审核";
        } else if (AppConstants.OrderReviewStatus.audited == auditStatus) {
            result = "已通过";
        } else if (AppConstants.OrderReviewStatus.rejected == auditStatus) {
            result = "已拒绝";
        }
        return result;
    }

    /**
     * 获取用餐类型
     */
    public static String getMealShowStr(int type) {
        // Codes 1 to 4 map to the breakfast, lunch, mall and dinner labels; any other code returns
        // an empty string.
        if (1 == type) {
            return "早餐";
        } else if (2 == type) {
            return "午餐";
        } else if (3 == type) {
            return "商城";
        } else if (4 == type) {
            return "晚餐";
        }
        return "";
    }

    /**
     * 获取在线支付方式的展示文字
     * <p>
     * 1=微信，2=支付宝
     */
    public static String getOnlinePayTypeShowStr(int type) {
        // Any code other than 1 or 2 shows "未知".
        return 1 == type ? "微信" :
                2 == type ? "支付宝" : "未知";
    }

    /**
     * 获取订单审核的展示
     */
    public static String getOrderAuditStatusShow(int orderAuditStatus) {
        // Labels start with "-" so they read as a suffix after an order status; notReview and
        // unknown values give an empty string, which adds nothing.
        if (orderAuditStatus == AppConstants.OrderAuditStatus.refuseReview) {
            return "-审核不通过";
        } else if (orderAuditStatus == AppConstants.OrderAuditStatus.byReview) {
            return "-审核通过";
        } else if (orderAuditStatus == AppConstants.OrderAuditStatus.notReview) {
            return "";
        } else if (orderAuditStatus == AppConstants.OrderAuditStatus.waitReview) {
            return "-待审核";
        }
        return "";
    }


    /**
     * 获取订单展示的状态
     */
    public static String getOrderStatusShow(int orderStatus) {
        // Unknown statuses return an empty string rather than a placeholder label.
        if (orderStatus == AppConstants.OrderStatus.paid) {
            return "已支付";
        } else if (orderStatus == AppConstants.OrderStatus.cancel) {
            return "已取消";
        } else if (orderStatus == AppConstants.OrderStatus.waitPay) {
            return "未支付";
        } else if (orderStatus == AppConstants.OrderStatus.completed) {
            return "已完成";
        }
        return "";
    }

    /**
     * 获取支付类型的展示文字
     */
    public static String getPayTypeShowStr(int payType) {
        // Codes 1 to 6 have their own labels; 0 and any other value show "未知".
        String type = "未知";
        if (0 == payType) {
            type = "未知";
        } else if (1 == payType) {
            type = "在线支付";
        } else if (2 == payType) {
            type = "余额支付";
        } else if (3 == payType) {
            type = "企业支付";
        } else if (4 == payType) {
            type = "商城支付";
        } else if (5 == payType) {
            type = "混合在线补贴支付";
        } else if (6 == payType) {
            type = "混合在线余额支付";
        }
        return type;
    }
}
