/*
 * Builds parameter maps for a remote car-control and account service and posts each one through
 * RequestManager, joining a NetWorkUtil base address with the path for that endpoint. One shared
 * instance holds the user and vehicle ids in fields, and only getCarInfoFromServer loads them from
 * LoginCache, so it has to run before the methods that read those fields. Device coordinates live
 * in static strings. getLocation fills them from the last known fix and then a listener keeps them
 * current, and the remote-control requests attach them. Each request passes its outcome to the
 * caller's ResponseCallback.
 */
package com.privator.baileys.volley;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.privator.baileys.BaileysApplication;
import com.privator.baileys.tools.LoginCache;
import com.privator.baileys.tools.MD5;
import com.privator.baileys.tools.ToastUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class NetHelper {

    /**
     * Holds the last value returned by getLastKnownLocation in getLocation, which becomes null
     * when the provider has no cached fix. The listener never updates it, because its parameter
     * shadows this field.
     */
    public static Location location;


    /**
     * Coordinates as decimal text, written by getLocation and by the listener. They stay null
     * until the first fix arrives, and when a lookup returns nothing they keep the previous fix.
     */
    public static String currentLatitude;
    public static String currentLongitude;

    private final static double EARTH_RADIUS = 6378137.0;

    /**
     * Session values copied from LoginCache by getCarInfoFromServer. Until that method runs, every
     * request that reads uid or vid puts null into its map.
     */
    String uid;
    String vid;
    String token;

    private static MD5 getMD5 = new MD5();


    /**
     * Holder idiom: the JVM creates the instance the first time getInstance touches Holder, and
     * class initialisation makes that happen exactly once, even across threads.
     */
    private static class Holder{
        private static final NetHelper netHelper = new NetHelper();
    }

    /**
     * Private, so getInstance is the only way to reach the shared instance and the session fields
     * it carries.
     */
    private NetHelper(){
    }

    public static final NetHelper getInstance(){
        return Holder.netHelper;
    }


    /**
     * Registered by getLocation. Only position changes matter here, so the provider status
     * callbacks are left empty.
     */
    LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(Location location) {
            // Overwrites the shared coordinate strings on every update, so the next remote-control
            // request sends the newest fix.
            currentLatitude = String.valueOf(location.getLatitude());
            currentLongitude = String.valueOf(location.getLongitude());
        }
    };


    private static HashMap<String,String> map = new HashMap<String,String>();


    /**
     * Picks a location source, reads its last known fix and then subscribes to updates at most
     * every 3000 ms and 1 metre of movement. The network provider wins when both it and GPS are
     * enabled. With neither enabled the method returns without touching the coordinates or
     * registering the listener.
     */
    private void getLocation() {
        LocationManager lm = (LocationManager) BaileysApplication.getBaileysApplication().getSystemService(Context.LOCATION_SERVICE);
        // 获取所有可用的位置提供器
        List<String> providers = lm.getProviders(true);
        String provider = null;

        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            // 如果是网络定位
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            // 如果是GPS定位
            provider = LocationManager.GPS_PROVIDER;
        } else {

            return;
        }
        // Both the fine and the coarse location permission must be granted to this package. If
        // either is missing, the user sees a toast and no updates are requested.
        PackageManager pm = BaileysApplication.getBaileysApplication().getPackageManager();
        boolean permission_location = (PackageManager.PERMISSION_GRANTED ==
                pm.checkPermission("android.permission.ACCESS_FINE_LOCATION", BaileysApplication.getPkgName()));
        boolean permission_wifi = (PackageManager.PERMISSION_GRANTED ==
                pm.checkPermission("android.permission.ACCESS_COARSE_LOCATION", BaileysApplication.getPkgName()));
        if(permission_location && permission_wifi){
            // Can return null when the provider has no cached fix. The coordinate strings then
            // keep whatever an earlier call or the listener stored.
            location =  lm.getLastKnownLocation(provider);
            if (location != null) {

                currentLatitude = String.valueOf(location.getLatitude());

                currentLongitude = String.valueOf(location.getLongitude());
            }
        }else {
            ToastUtil.getInstance().showToast(BaileysApplication.getContext(),"无法获取到您的经纬度");
            return;
        }



        // 监视地理位置变化
        lm.requestLocationUpdates(provider, 3000, 1,locationListener);
    }

    /**
     * 获取车辆基本信息
     */
    public void getCarInfoFromServer(ResponseCallback listener){
        // Refreshes the device coordinates first, then loads the session ids that the other
        // request methods read from the fields.
        getLocation();
        // The login record is re-read on every call, so after a new login the ids change here.
        // Nothing else in this class assigns uid, vid or token.
        uid = LoginCache.getLoginInfo(BaileysApplication.getContext()).getUid();
        vid = LoginCache.getLoginInfo(BaileysApplication.getContext()).getVid();
        token = LoginCache.getLoginInfo(BaileysApplication.getContext()).getToken();

        // A LinkedHashMap keeps insertion order. In most methods here the keys are inserted
        // alphabetically, so the parameters are iterated in that order. Each local map shadows the
        // static field of the same name, so every request builds a fresh map.
        HashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("uid", uid);
        map.put("vid", vid);

        // Passes postParams the full address, the parameter map, null as its third argument (as
        // every method here does) and the caller's listener.
        RequestManager.postParams(NetWorkUtil.getInstance().getHome_Service_URL()+NetWorkUtil.getInstance().getCar_info_URL(),map,null,listener);
    }

    /**
     * 打开或关闭双闪
     */
    public void openOrCloseDoubleFlash(ResponseCallback listener){
        HashMap<String, String> map = new LinkedHashMap<>();
        // Coordinates are taken from the shared fields as they stand at call time. If no fix has
        // arrived yet, both keys map to null.
        map.put("appLat", currentLatitude);
        map.put("appLng", currentLongitude);
        map.put("uid", uid);
        map.put("vid", vid);
        RequestManager.postParams(NetWorkUtil.getInstance().getHttps_home_service_URL()+NetWorkUtil.getInstance().getDouble_flash_URL(),map,null,listener);
    }

    /**
     * 关闭空调
     */
    public void closeAirCondition(ResponseCallback listener){
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("appLat",currentLatitude);
        map.put("appLng",currentLongitude);
        map.put("uid", uid);
        map.put("vid", vid);
        RequestManager.postParams(NetWorkUtil.getInstance().getHttps_home_service_URL()+NetWorkUtil.getInstance().getClose_airCon_URL(),map,null,listener);
    }

    /**
     * 打开空调
     */
    public void openAirCondition(String temp,String actionMode,ResponseCallback listener){
        HashMap<String, String> map = new LinkedHashMap<>();
        // temp and actionMode are forwarded exactly as the caller passed them, with no range or
        // format check.
        map.put("actionMode",actionMode);
        map.put("appLat",currentLatitude);
        map.put("appLng",currentLongitude);
        map.put("temp",temp);
        map.put("uid",uid);
        map.put("vid",vid);

        RequestManager.postParams(NetWorkUtil.getInstance().getHttps_home_service_URL()+NetWorkUtil.getInstance().getOpen_airCon_URL(),map,null,listener);
    }

    /**
     * 打开或关闭车锁
     */

    public void openOrCloseDoor(int action,ResponseCallback listener){
        HashMap<String, String> map = new LinkedHashMap<>();
        // The int becomes text through concatenation, so an action of 1 is sent as "1".
        map.put("action", "" + action);
        map.put("appLat", currentLatitude);
        map.put("appLng", currentLongitude);
        map.put("uid", uid);
        map.put("vid", vid);

        RequestManager.postParams(NetWorkUtil.getInstance().getHttps_home_service_URL()+NetWorkUtil.getInstance().getVehicleLock_URL(),map,null,listener);
    }


    /**
     * 最后一次关闭空调信息
     */
    public void lastAirConditionStatus(ResponseCallback listener){
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("uid", uid);
        map.put("vid", vid);

        RequestManager.postParams(NetWorkUtil.getInstance().getHome_Service_URL()+NetWorkUtil.getInstance().getLast_status_URL(),map,null,listener);
    }


    /**
     * 登录接口
     * @param mobile
     * @param password
     * @param listener
     */
    public void userLogin(String mobile,String password,ResponseCallback listener){
        // Fetches a location before signing in, so coordinates are ready for later remote
        // commands. The login request itself sends no coordinates and does not set uid or vid.
        getLocation();
        HashMap<String, String> map = new LinkedHashMap<>();
        // deviceType is always "1", here and in sendChannelId.
        map.put("deviceType","1");
        map.put("mobile",mobile);
        map.put("password",password);
        // vehicleType is "0" when the application flag isBusinessCar is set and "1" otherwise.
        if(BaileysApplication.isBusinessCar){
            map.put("vehicleType","0");
        }else {
            map.put("vehicleType","1");
        }
        RequestManager.postParams(NetWorkUtil.getInstance().getHttps_home_service_URL()+NetWorkUtil.getInstance().getLogin_URL(),map,null,listener);

    }

    /**
     * 获取验证码
     * @param mobile
     * @param listener
     */
    public void getVerificationCode(String mobile,ResponseCallback listener){
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("mobile", mobile);

        RequestManager.postParams(NetWorkUtil.getInstance().getHome_Service_URL() + NetWorkUtil.getInstance().getVerificationCode_URL(), map, null, listener);

    }

    /**
     * 验证验证码
     */
    public void getVerifyCode(String mobile,String code,ResponseCallback listener){
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("mobile",mobile);
        map.put("code",code);
        // Here mobile goes in before code, one of the few maps not in alphabetical key order.
        RequestManager.postParams(NetWorkUtil.getInstance().getHome_Service_URL()+NetWorkUtil.getInstance().getVerifyCode_URL(),map,null,listener);
    }

    /**
     * 注册接口
     * @param mobile
     * @param password
     * @param verifyCode
     * @param listener
     */
    public void registerUser(String mobile,String password,String verifyCode,ResponseCallback listener){
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("mobile",mobile);
        map.put("password",password);
        map.put("verifyCode",verifyCode);

        RequestManager.postParams(NetWorkUtil.getInstance().getHttps_home_service_URL()+NetWorkUtil.getInstance().getRegisterUser_URL(),map,null,listener);
    }

    /**
     * 重置密码
     */
    public void resetPassword(String mobile,String password,ResponseCallback listener){
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("mobile",mobile);
        map.put("newPass",password);

        RequestManager.postParams(NetWorkUtil.getInstance().getHttps_home_service_URL()+NetWorkUtil.getInstance().getResetPassword_URL(),map,null,listener);
    }

    /**
     * 获取充电时间
     */
    public void chargeTime(String uid,String vid,String md5,ResponseCallback listener){
        // The uid and vid parameters shadow the fields, so this request and the statistics and log
        // requests below send the caller's values, not the cached session.
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("uid",uid);
        map.put("vid",vid);
        RequestManager.postParams(NetWorkUtil.getInstance().getHome_Service_URL()+NetWorkUtil.getInstance().getChargeTime_URL(),map,null,listener);
    }

    /**
     * 获取电量、续航里程
     * @param uid
     * @param vid
     * @param md5
     * @param listener
     */
    public void powerMileage(String uid,String vid,String md5,ResponseCallback listener){
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("uid",uid);
        map.put("vid",vid);
        RequestManager.postParams(NetWorkUtil.getInstance().getHome_Service_URL()+NetWorkUtil.getInstance().getPowerMileage_URL(),map,null,listener);
    }

    /**
     * 获取车况
     */
    public void checkCar(String uid,String vid,String md5,ResponseCallback listener){
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("uid",uid);
        map.put("vid",vid);
        RequestManager.postParams(NetWorkUtil.getInstance().getHome_Service_URL()+NetWorkUtil.getInstance().getCheckCar_URL(),map,null,listener);
    }

    /**
     * 获取一周驾驶报告
     */
    public void getDriveInfo(String uid,String vid,String driveFromTime,String driveEndTime,String md5,ResponseCallback listener){
        HashMap<String, String> map = new LinkedHashMap<>();
        // Both time bounds are forwarded unchanged, in whatever text format the caller supplies.
        map.put("driveEndTime",driveEndTime);
        map.put("driveFromTime",driveFromTime);
        map.put("uid",uid);
        map.put("vid",vid);
        RequestManager.postParams(NetWorkUtil.getInstance().getHome_Service_URL()+NetWorkUtil.getInstance().getDriveInfo_URL(),map,null,listener);

    }

    /**
     * 获取驾驶日志（行车日志）
     * @param uid
     * @param vid
     * @param md5
     * @param listener
     */
    public void getParkingLogs(String uid,String vid,String md5,ResponseCallback listener){
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("uid",uid);
        map.put("vid",vid);
        RequestManager.postParams(NetWorkUtil.getInstance().getHome_Service_URL()+NetWorkUtil.getInstance().getParkingLogs_URL(),map,null,listener);

    }

    /**
     * 获取驾驶分析
     * @param uid
     * @param vid
     * @param md5
     * @param listener
     */
    public void getDriveAnalyse(String uid,String vid,String md5,ResponseCallback listener){
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("uid",uid);
        map.put("vid",vid);
        RequestManager.postParams(NetWorkUtil.getInstance().getHome_Service_URL()+NetWorkUtil.getInstance().getDriveAnalyse_URL(),map,null,listener);

    }


    /**
     * Sends the push channel id together with the cached uid. No vehicle id goes with it.
     */
    public void sendChannelId(String channelId,ResponseCallback listener){
        HashMap<String, String> map = new LinkedHashMap<>();
        map.clear();
        map.put("channelId",channelId);
        map.put("deviceType","1");
        map.put("uid",uid);
        RequestManager.postParams(NetWorkUtil.getInstance().getHome_Service_URL()+NetWorkUtil.getInstance().getSend_channel_id_URL(),map,null,listener);
    }


    /**
     * 获取车辆位置
     */
    public void getCarLocation(ResponseCallback listener){
        // Only the session ids are sent. The device coordinates play no part in this query.
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("uid",uid);
        map.put("vid",vid);

        RequestManager.postParams(NetWorkUtil.getInstance().getHome_Service_URL()+NetWorkUtil.getInstance().getCar_location_URL(),map,null,listener);
    }

    /**
     * 开关车窗
     */
    public void openCloseWindow(int action,ResponseCallback listener){
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("action", "" + action);
        map.put("appLat", currentLatitude);
        map.put("appLng", currentLongitude);
        map.put("uid", uid);
        map.put("vid", vid);

        RequestManager.postParams(NetWorkUtil.getInstance().getHttps_home_service_URL()+NetWorkUtil.getInstance().getOpen_close_window_URL(),map,null,listener);
    }

    /**
     * 开关后备箱
     */
    public void openCloseTrunk(int action,ResponseCallback listener){
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("action", "" + action);
        // Concatenating with an empty string turns a null coordinate into the four-letter text
        // "null", while the other remote methods put a real null into the map.
        map.put("appLat", "" + currentLatitude);
        map.put("appLng", "" + currentLongitude);
        map.put("uid", uid);
        map.put("vid", vid);

        RequestManager.postParams(NetWorkUtil.getInstance().getHttps_home_service_URL()+NetWorkUtil.getInstance().getOpen_close_trunk_URL(),map,null,listener);

    }


    /**
     * 鸣笛
     */
    public void ring(ResponseCallback listener){
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("appLat",currentLatitude);
        map.put("appLng",currentLongitude);
        map.put("uid",uid);
        map.put("vid",vid);

        RequestManager.postParams(NetWorkUtil.getInstance().getHttps_home_service_URL()+NetWorkUtil.getInstance().getRing_URL(),map,null,listener);
    }

    /**
     * 根据车辆经纬度,获得周围的poi信息
     * @param carLat
     * @param carLng
     * @param pageNo
     * @param pageSize
     * @param listener
     */
    public void getHotSpot(String carLat,String carLng,int type,int pageNo,int pageSize,ResponseCallback listener){
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("lat", carLat);
        map.put("lng", carLng);
        // Paging numbers and the type code are converted by concatenation, so pageNo 2 and
        // pageSize 20 become "2" and "20". The lat and lng keys carry the car's position from the
        // caller, not the device fields.
        map.put("pageNo", "" + pageNo);
        map.put("pageSize", "" + pageSize);
        map.put("type", "" + type);
        map.put("uid", uid);
        RequestManager.postParams(NetWorkUtil.getInstance().getHome_Service_URL()+NetWorkUtil.getInstance().getHotSpot_URL(),map,null,listener);
    }


    /**
     * 修改车名
     * @param carName
     * @param listener
     */
    public void modifyCarName(String carName,ResponseCallback listener){

        // The vehicle id comes straight from LoginCache into a local that shadows the field, while
        // uid still comes from the field loaded by getCarInfoFromServer.
        String vid = LoginCache.getLoginInfo(BaileysApplication.getContext()).getVid();
        HashMap<String, String> map = new LinkedHashMap<>();
        map.clear();
        map.put("model",carName);
        map.put("uid",uid);
        map.put("vid",vid);
        RequestManager.postParams(NetWorkUtil.getInstance().getHome_Service_URL()+NetWorkUtil.getInstance().getModify_car_name_URL(),map,null,listener);

    }

    /**
     * 增加车辆
     * @param model
     * @param vin
     * @param vhcCode
     * @param color
     * @param year
     */
    public void addCar(String model,String vin,String vhcCode,String color,String year,ResponseCallback listener){
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("color",color);
        map.put("model",model);
        map.put("uid",uid);

        // TextUtils.isEmpty is true for both null and "", so exactly one of vin or vhcCode is
        // posted. For example, vin "" with vhcCode "A1" sends vhcCode=A1 and no vin key.
        if(!TextUtils.isEmpty(vin)){
            map.put("vin",vin);
        }else {
            map.put("vhcCode",vhcCode);
        }

        map.put("year",year);

        RequestManager.postParams(NetWorkUtil.getInstance().getHome_Service_URL()+NetWorkUtil.getInstance().getAdd_car_URL(),map,null,listener);
    }

    /**
     * 获取车辆列表
     */
    public void getCarList(ResponseCallback listener){
        HashMap<String, String> map = new LinkedHashMap<>();
        // Only the cached uid is sent, so the list depends on getCarInfoFromServer having run.
        map.put("uid",uid);

        RequestManager.postParams(NetWorkUtil.getInstance().getHome_Service_URL()+NetWorkUtil.getInstance().getGet_car_list(),map,null,listener);
    }


    public void getCarColorAndYear(String vin,ResponseCallback listener){
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("uid",uid);
        map.put("vin",vin);

        RequestManager.postParams(NetWorkUtil.getInstance().getHome_Service_URL()+NetWorkUtil.getInstance().getCar_color_year_url(),map,null,listener);
    }

    /**
     * 修改密码
     */
    public void modifyPassword(String oldPwd,String newPwd,ResponseCallback listener){
        // Both passwords are hashed with MD5.getMD5Str before they go into the map, so only the
        // digests are posted.
        String oldPass = MD5.getMD5Str(oldPwd);
        String newPwdMd5 = MD5.getMD5Str(newPwd);
        MD5 getMD5 = new MD5();

        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("newPass",newPwdMd5);
        map.put("oldPass",oldPass);
        map.put("uid",uid);

        RequestManager.postParams(NetWorkUtil.getInstance().getHttps_home_service_URL()+NetWorkUtil.getInstance().getModify_password_url(),map,null,listener);
    }

    /**
     *反馈提交
     */
    public void feedBack(String content,ResponseCallback listener){
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("content",content);
        map.put("uid",uid);

        RequestManager.postParams(NetWorkUtil.getInstance().getHome_Service_URL()+NetWorkUtil.getInstance().getFeed_back_url(),map,null,listener);
    }

    /**
     * 查询电量
     */
    public void vehiclePower(ResponseCallback listener){

        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("uid", uid);
        map.put("vid",vid);

        RequestManager.postParams(NetWorkUtil.getInstance().getHome_Service_URL()+NetWorkUtil.getInstance().getVehicle_power(),map,null,listener);
    }


    /**
     * 获取车辆信息
     */
    public void vehicleInfo(ResponseCallback listener){
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("uid",uid);
        map.put("vid",vid);

        RequestManager.postParams(NetWorkUtil.getInstance().getHome_Service_URL()+NetWorkUtil.getInstance().getGetVehicleInfo(),map,null,listener);
    }


    public void setNotificationParams(){

    }
}
