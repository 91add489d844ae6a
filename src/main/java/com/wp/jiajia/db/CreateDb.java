package com.wp.jiajia.db;

//DB表的建表语句

public class CreateDb {

    // 应用通知
    static String subscribe_db = "CREATE TABLE subscribe_db (" +
            "id varchar(36) NOT NULL PRIMARY KEY," +
            "subscribeid varchar(50)," +
            "loginname varchar(50)," +
            "subscribedate varchar(50)," +
            "subcribetext varchar(50)," +
            "subcribetcoverPath varchar(50)," +
            "informationId varchar(50)," +
            "isRead varchar(50)," +
            "msgtype varchar(50)," +
            "iscome varchar(50))";

    // 预约邀请
    static String appointment_db = "CREATE TABLE appointment_db (" +
            "appointmentid varchar(36) NOT NULL PRIMARY KEY," +
            "accountNum varchar(50)," +
            "beinvitationAccountNum varchar(50)," +
            "beinvitationNickname varchar(50)," +
            "houseId varchar(50)," +
            "id varchar(50)," +
            "invitaionCode varchar(50)," +
            "invitationAccountNum varchar(50)," +
            "invitationAddress varchar(50)," +
            "invitationNickname varchar(50)," +
            "invitationTimeEnd varchar(50)," +
            "invitationTimeStart varchar(50)," +
            "state varchar(50)," +
            "twoDimensionCode varchar(50))";

    // 信息发布
    static String release_db = "CREATE TABLE release_db (" +
            "releaseId varchar(36) NOT NULL PRIMARY KEY," +
            "releaseName varchar(50)," +
            "releaseStyle varchar(50)," +
            "releasePosition varchar(50)," +
            "releaseAccount varchar(50))";

    // 商铺发布
    static String enterrelease_db = "CREATE TABLE enterrelease_db (" +
            "releaseId varchar(36) NOT NULL PRIMARY KEY," +
            "releaseName varchar(50)," +
            "releaseStyle varchar(50)," +
            "releasePosition varchar(50)," +
            "releaseAccount varchar(50))";

    // 资产
    static String asset_db = "CREATE TABLE asset_db (" +
            "loginname varchar(36)," +
            "buildingId varchar(36)," +
            "companyId varchar(50)," +
            "buildingCode varchar(50)," +
            "buildingFullName varchar(50)," +
            "houseAccount varchar(50)," +
            "projectName varchar(50)," +
            "projectId varchar(50)," +
            "buildingType varchar(50)," +
            "password varchar(50))";

    //本地存储的开门户号数据
    static String opendoor_db = "CREATE TABLE opendoor_db (" +
            "loginname varchar(36)," +
            "projectName varchar(36)," +
            "gatingId varchar(36)," +
            "projectId varchar(50)," +
            "gatingCode varchar(50)," +
            "gatingAddress varchar(50))";

    //本地存储的好友数据
    static String friend_db = "CREATE TABLE friend_db (" +
            "loginname varchar(36)," +
            "username varchar(36)," +
            "nickName varchar(36)," +
            "userHead varchar(36)," +
            "frienType varchar(36))";
}
