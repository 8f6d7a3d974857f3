/*
 * Gathers the database vocabulary for the library's entities in one place. Each nested class holds
 * a table name and its column-name constants. Most persisted tables also get a CREATE TABLE
 * statement built from those same constants, so a column name is spelled once and reused by the
 * schema text and by any code that reads the constant. Two arrays of entity instances split the
 * entity classes into a tomato set and a finance set, and EntityList refers to the finance one.
 * Several nested classes build string ids of the form teamId-userId-entityId-suffix, where the
 * suffix comes from UuidEncoder.encode. The overloads that take a Context read the user and device
 * ids from AccountPrefs and then delegate to, or repeat, the explicit-argument form.
 */
package me.renrofen.libdata.entity;

import android.content.Context;

import me.renrofen.libdata.entity.extra.EtMesgReadRecord;
import me.renrofen.libdata.entity.extra.EtMeta;
import me.renrofen.libdata.entity.extra.EtSyncRecord;
import me.renrofen.libdata.entity.finance.EtFinance;
import me.renrofen.libdata.entity.finance.EtFinanceAttachment;
import me.renrofen.libdata.entity.finance.EtFinanceCheck;
import me.renrofen.libdata.entity.finance.EtFinanceTag;
import me.renrofen.libdata.entity.help.EtHelp;
import me.renrofen.libdata.entity.message.EtMessage;
import me.renrofen.libdata.entity.message.EtMessageDetail;
import me.renrofen.libdata.entity.message.EtMessageOption;
import me.renrofen.libdata.entity.message.EtMessageUser;
import me.renrofen.libdata.entity.project.EtProject;
import me.renrofen.libdata.entity.project.EtProjectBroadcast;
import me.renrofen.libdata.entity.project.EtProjectConfig;
import me.renrofen.libdata.entity.project.EtProjectSequence;
import me.renrofen.libdata.entity.project.EtProjectUser;
import me.renrofen.libdata.entity.tag.EtIconTag;
import me.renrofen.libdata.entity.tomato.EtTomato;
import me.renrofen.libdata.entity.tomato.EtTomatoRank;
import me.renrofen.libdata.entity.tomato.EtTomatoThing;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.entity.userteam.EtTeamBroadcast;
import me.renrofen.libdata.entity.userteam.EtTeamUser;
import me.renrofen.libdata.entity.userteam.EtUser;
import me.renrofen.libdata.entity.userteam.EtUserDetailInfo;
import me.renrofen.libdata.entity.userteam.EtUserSns;
import me.renrofen.libdata.convert.UuidEncoder;
import me.renrofen.libdata.prefs.AccountPrefs;
import me.renrofen.libutil.DateUtils;

/**
 * Holds only static members and nested classes, so Ep keeps no instance state. Nested classes
 * redeclare shared names such as id, teamId or createdAt. Inside their own bodies these hide the
 * outer constants of the same name, so within Team, for example, a plain id means Team.id.
 */
public class Ep {

  /**
   * Holds one instance of each entity class in the tomato set. The first entries are the
   * read-record, meta and sync-record entities, then the team, user, message and help entities,
   * and last the three tomato entities. The array is built once, when Ep is first initialised. It
   * has no finance, project or icon-tag entry. Because the field is final, the reference cannot
   * change, but individual slots can still be reassigned by other code.
   */
  public static final Object []TomatoEntityList = new Object []{
      new EtMesgReadRecord(),
      new EtMeta(),
      new EtSyncRecord(),

      new EtTeam(),
      new EtTeamBroadcast(),
      new EtTeamUser(),

      new EtUser(),
      new EtUserDetailInfo(),
      new EtUserSns(),

      new EtMessage(),
      new EtMessageUser(),
      new EtMessageDetail(),
      new EtMessageOption(),

      new EtHelp(),

      new EtTomatoThing(),
      new EtTomato(),
      new EtTomatoRank(),
  };

  /**
   * Shares its first fourteen entries, in the same order and with the same classes, with
   * TomatoEntityList. It then adds ten finance, project and icon-tag entities in place of the
   * tomato ones, for twenty-four entries in all. This array calls every constructor itself, so its
   * instances are separate objects from those in TomatoEntityList.
   */
  public static final Object []FinanceEntityList = new Object []{
      new EtMesgReadRecord(),
      new EtMeta(),
      new EtSyncRecord(),

      new EtTeam(),
      new EtTeamBroadcast(),
      new EtTeamUser(),

      new EtUser(),
      new EtUserDetailInfo(),
      new EtUserSns(),

      new EtMessage(),
      new EtMessageUser(),
      new EtMessageDetail(),
      new EtMessageOption(),

      new EtHelp(),

      new EtFinance(),
      new EtFinanceAttachment(),
      new EtFinanceCheck(),
      new EtFinanceTag(),
      new EtProject(),
      new EtProjectBroadcast(),
      new EtProjectConfig(),
      new EtProjectSequence(),
      new EtProjectUser(),
      new EtIconTag(),
  };
  /**
   * Aliases FinanceEntityList instead of copying it. Both names refer to the same array object, so
   * a slot reassigned through one name is seen through the other. TomatoEntityList cannot be
   * reached through this name.
   */
  public static final Object []EntityList = FinanceEntityList;


  /**
   * Column names shared across tables. Each nested-class field that hides one of these holds the
   * identical text, so it makes no difference to the generated SQL whether a statement uses the
   * outer constant or the nested one.
   */
  public static final String id = "id";
  public static final String uuid = "uuid";
  public static final String userId = "userId";
  public static final String teamId = "teamId";
  public static final String projectUuid = "projectUuid";
  public static final String role = "role";
  public static final String status = "status";
  public static final String createdAt = "createdAt";
  public static final String updatedAt = "updatedAt";
  public static final String creatorId = "creatorId";
  public static final String privacy = "privacy";

  /**
   * Status column names for the synchronised tables. Every CREATE TABLE in this class that
   * includes these columns declares both of them as integer NOT NULL, so an insert into any of
   * those tables must supply a value for each.
   */
  public static final String recordStatus = "recordStatus";
  public static final String syncStatus = "syncStatus";

  /**
   * Key-value table. Because key is the primary key, SQLite allows only one row per key, and a
   * plain INSERT of a key that already exists fails the constraint. value must not be null.
   */
  public class Meta {
    public static final String Entity_Name = "meta";
    public static final String key = "key";
    public static final String value = "value";

    /**
     * Traced through the concatenation, this reads CREATE TABLE IF NOT EXISTS `meta`(`key` TEXT
     * PRIMARY KEY NOT NULL,`value` text NOT NULL). IF NOT EXISTS makes a repeat run against an
     * existing database do nothing. It also means that a changed column list here is never applied
     * to a table that already exists.
     */
    public static final String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS "
        + "`" + Entity_Name + "`" + "(" +
        "`" + key + "`" + " TEXT PRIMARY KEY NOT NULL," +
        "`" + value + "`" + " text NOT NULL" +
        ")";
  }

  /**
   * Keeps a last sync time and a last sync status for each team and entity name. No primary key or
   * unique constraint is declared, so SQLite keys the rows by its implicit rowid, and the schema
   * itself allows several rows for the same teamId and entityName pair.
   */
  public class SyncRecord {
    public static final String Entity_Name   = "syncRecord";
    public static final String teamId       = "teamId";
    public static final String entityName = "entityName";
    public static final String lastSyncTime = "lastSyncTime";
    public static final String lastSyncStatus = "lastSyncStatus";

    /**
     * All four columns are NOT NULL, so a row needs a team, an entity name, a time and a status
     * before it can be inserted. The time and the status are both integer columns.
     */
    public static final String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS "
        + "`" + Entity_Name + "`" + "(" +
        "`" + teamId + "`" + " text NOT NULL," +
        "`" + entityName + "`" + " text NOT NULL," +
        "`" + lastSyncTime + "`" + " integer NOT NULL," +
        "`" + lastSyncStatus + "`" + " integer NOT NULL" +
        ")";
  }

  /**
   * id is the text primary key, and tableId and updatedAt are required integers. Each id can
   * therefore appear only once, with a single tableId and updatedAt value.
   */
  public class MesgReadRecord {
    public static final String Entity_Name   = "mesgReadRecord";
    public static final String id       = "id";
    public static final String tableId = "tableId";
    public static final String updatedAt = "updatedAt";

    public static final String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS "
        + "`" + Entity_Name + "`" + "(" +
        "`" + id + "`" + " TEXT PRIMARY KEY NOT NULL," +
        "`" + tableId + "`" + " integer NOT NULL," +
        "`" + updatedAt + "`" + " integer NOT NULL" +
        ")";
  }

  /**
   * Only id is NOT NULL. The nick, avatar, intro, email, mobilePhoneNumber and timestamp columns
   * may all be null, so code reading a user row must allow any of them to be missing. Entity_ID
   * here is the number 1.
   */
  public class User {
    public static final int Entity_ID = 1;
    public static final String Entity_Name = "user";
    public static final String id = "id";
    public static final String nick = "nick";
    public static final String avatar = "avatar";
    public static final String intro = "intro";

    public static final String email = "email";
    public static final String mobilePhoneNumber = "mobilePhoneNumber";

    public static final String createdAt = "createdAt";
    public static final String updatedAt = "updatedAt";

    public static final String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS "
        + "`" + Entity_Name + "`" + "(" +
        "`" + id + "`" + " TEXT PRIMARY KEY NOT NULL," +
        "`" + nick + "`" + " text," +
        "`" + avatar + "`" + " text," +
        "`" + intro + "`" + " text," +
        "`" + email + "`" + " text," +
        "`" + mobilePhoneNumber + "`" + " text," +
        "`" + createdAt + "`" + " integer," +
        "`" + updatedAt + "`" + " integer" +
        ")";
  }

  /**
   * Declares only an entity number and a table name. This class has no column constants and no
   * CREATE TABLE statement, and the same holds for UserDetailInfo below.
   */
  public class UserSns {
    public static final int Entity_ID = 2;
    public static final String Entity_Name = "userSns";

  }

  public class UserDetailInfo {
    public static final int Entity_ID = 3;
    public static final String Entity_Name = "userDetailInfo";

  }

  /**
   * Like UserDevice, this class has a name and number only. Neither class's entity appears in
   * either entity array, unlike the EtUser, EtUserSns and EtUserDetailInfo entries.
   */
  public class UserDeviceSoft {
    public static final int Entity_ID = 4;
    public static final String Entity_Name = "userDeviceSoft";

  }

  public class UserDevice {
    public static final int Entity_ID = 5;
    public static final String Entity_Name = "userDevice";

  }

  /**
   * creatorId, name, status and privacy are required. avatar, intro, maxMembers, serviceExpireTime
   * and both timestamps may be null. status and privacy are integers, so their values are numeric
   * codes, not text.
   */
  public class Team {
    public static final int Entity_ID = 30;
    public static final String Entity_Name = "team";

    public static final String id = "id";
    public static final String creatorId  = "creatorId";
    public static final String name = "name";
    public static final String avatar = "avatar";
    public static final String intro = "intro";
    public static final String maxMembers = "maxMembers";
    public static final String serviceExpireTime  = "serviceExpireTime";
    public static final String status = "status";
    public static final String privacy = "privacy";
    public static final String createdAt = "createdAt";
    public static final String updatedAt = "updatedAt";

    /**
     * Columns are written with the Team. prefix. Inside Team that resolves to the same fields an
     * unqualified name would, so the output matches the pattern of the other statements:
     * `team`(`id` TEXT PRIMARY KEY NOT NULL, ...
     */
    public static final String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS "
        + "`" + Entity_Name + "`" + "(" +
        "`" + Team.id + "`" + " TEXT PRIMARY KEY NOT NULL," +
        "`" + Team.creatorId + "`" + " text NOT NULL," +
        "`" + Team.name + "`" + " text NOT NULL," +
        "`" + Team.avatar + "`" + " text," +
        "`" + Team.intro + "`" + " text," +
        "`" + Team.maxMembers + "`" + " integer," +
        "`" + Team.serviceExpireTime + "`" + " integer," +
        "`" + Team.status + "`" + " integer NOT NULL," +
        "`" + Team.privacy + "`" + " integer NOT NULL," +
        "`" + Team.createdAt + "`" + " integer," +
        "`" + Team.updatedAt + "`" + " integer" +
        ")";
  }

  /**
   * Links a userId to a teamId, both required, and stores role and status as required integers.
   * The row's own id is the primary key, and no unique constraint covers the teamId and userId
   * pair. The schema therefore accepts the same user in the same team twice if the two rows have
   * different ids.
   */
  public class TeamUser {
    public static final int Entity_ID = 31;
    public static final String Entity_Name = "teamUser";

    public static final String id         = "id";
    public static final String teamId     = "teamId";
    public static final String userId     = "userId";
    public static final String role       = "role";
    public static final String note       = "note";
    public static final String status     = "status";
    public static final String sequence   = "sequence";
    public static final String createdAt  = "createdAt";
    public static final String updatedAt  = "updatedAt";

    public static final String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS "
        + "`" + TeamUser.Entity_Name + "`" + "(" +
        "`" + TeamUser.id + "`" + " TEXT PRIMARY KEY NOT NULL," +
        "`" + TeamUser.teamId + "`" + " text NOT NULL," +
        "`" + TeamUser.userId + "`" + " text NOT NULL," +
        "`" + TeamUser.role + "`" + " integer NOT NULL," +
        "`" + TeamUser.note + "`" + " text," +
        "`" + TeamUser.status + "`" + " integer NOT NULL," +
        "`" + TeamUser.sequence + "`" + " integer," +
        "`" + TeamUser.createdAt + "`" + " integer," +
        "`" + TeamUser.updatedAt + "`" + " integer" +
        ")";
  }

  /**
   * Column names only, with no CREATE TABLE statement. Unlike the project-level tables, it lists
   * recordStatus but no syncStatus.
   */
  public class TeamBroadcast {
    public static final int Entity_ID = 32;
    public static final String Entity_Name = "teamBroadcast";

    public static final String id = "id";
    public static final String teamId   = "teamId";
    public static final String recordStatus = "recordStatus";
    public static final String creatorId  = "creatorId";
    public static final String content   = "content";
    public static final String createdAt  = "createdAt";
    public static final String updatedAt  = "updatedAt";

  }

  /**
   * Column names only. senderId and receiverId sit on the message row itself, and softCode and
   * title go with them. MessageUser and MessageDetail each carry a messageId column that refers
   * back to this entity by name.
   */
  public static class Message {
    public static final int Entity_ID = 20;
    public static final String Entity_Name = "message";

    public static final String id   = "id";
    public static final String teamId   = "teamId";
    public static final String recordStatus = "recordStatus";

    public static final String senderId = "senderId";
    public static final String receiverId = "receiverId";
    public static final String messageType      = "messageType";
    public static final String softCode   = "softCode";
    public static final String title   = "title";

    public static final String createdAt    = "createdAt";
    public static final String updatedAt    = "updatedAt";
  }

    /**
     * Repeats receiverId and teamId next to a messageId, and adds its own status and softCode
     * columns. No CREATE TABLE statement is defined here.
     */
    public static class MessageUser {
      public static final int Entity_ID = 21;
      public static final String Entity_Name = "messageUser";

      public static final String id = "id";
      public static final String messageId = "messageId";
      public static final String receiverId = "receiverId";
      public static final String teamId = "teamId";
      public static final String recordStatus = "recordStatus";

      public static final String status = "status";
      public static final String softCode = "softCode";

      public static final String createdAt = "createdAt";
      public static final String updatedAt = "updatedAt";
    }

    /**
     * Stores action, optionCode and detail against a messageId. optionCode is also a column of
     * MessageOption, where it sits beside options.
     */
    public static class MessageDetail {
      public static final int Entity_ID = 21;
      public static final String Entity_Name = "messageDetail";

      public static final String id   = "id";
      public static final String messageId   = "messageId";
      public static final String action = "action";
      public static final String optionCode = "optionCode";
      public static final String detail = "detail";

      public static final String createdAt    = "createdAt";
      public static final String recordStatus    = "recordStatus";
      public static final String updatedAt    = "updatedAt";
    }

  /**
   * Declares only optionCode, options and the timestamps. There is no teamId, messageId or
   * recordStatus column in this class.
   */
  public static class MessageOption {
    public static final int Entity_ID  = 21;
    public static final String Entity_Name = "messageOption";

    public static final String id         = "id";
    public static final String optionCode = "optionCode";
    public static final String options     = "options";

    public static final String createdAt  = "createdAt";
    public static final String updatedAt  = "updatedAt";

  }

/**
 * Adds platform, useful, useless and sequence to the title, detail and softCode columns. This
 * class has no CREATE TABLE statement.
 */
public static class Help {
  public static final int Entity_ID  = 21;
  public static final String Entity_Name = "help";

  public static final String id         = "id";
  public static final String title      = "title";
  public static final String detail     = "detail";
  public static final String softCode   = "softCode";
  public static final String platform   = "platform";
  public static final String useful     = "useful";
  public static final String useless    = "useless";
  public static final String recordStatus = "recordStatus";
  public static final String sequence   = "sequence";

  public static final String createdAt  = "createdAt";
  public static final String updatedAt  = "updatedAt";

}

  /**
   * Rows are keyed by uuid, not id. The getUuid overloads below build strings in the
   * teamId-userId-entityId-suffix form, using 40 as this class's entity number.
   */
  public static class Project {
    public static final int Entity_ID = 40;
    public static final String Entity_Name = "project";

    public static final String uuid = "uuid";
    public static final String teamId   = "teamId";
    public static final String creatorId  = "creatorId";
    public static final String name   = "name";
    public static final String intro  = "intro";
    public static final String color  = "color";
    public static final String privacy  = "privacy";

    public static final String status   = "status";

    public static final String syncStatus   = "syncStatus";
    public static final String recordStatus = "recordStatus";

    public static final String createdAt    = "createdAt";
    public static final String updatedAt    = "updatedAt";
    /**
     * teamId, creatorId, name, privacy, status, syncStatus and recordStatus are required. intro,
     * color and both timestamps may be null. uuid is the text primary key, so inserting a second
     * row with the same uuid fails.
     */
    public static final String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS "
        + "`" + Entity_Name + "`" + "(" +
        "`" + uuid + "`" + " TEXT PRIMARY KEY NOT NULL," +
        "`" + teamId + "`" + " text NOT NULL," +
        "`" + creatorId + "`" + " text NOT NULL," +
        "`" + name + "`" + " text NOT NULL," +
        "`" + intro + "`" + " text," +
        "`" + color + "`" + " text," +
        "`" + privacy + "`" + " integer NOT NULL," +
        "`" + status + "`" + " integer NOT NULL," +
        "`" + syncStatus + "`" + " integer NOT NULL," +
        "`" + recordStatus + "`" + " integer NOT NULL," +
        "`" + createdAt + "`" + " integer," +
        "`" + updatedAt + "`" + " integer" +
        ")";

    /**
     * Joins the plain parts with dashes and appends UuidEncoder.encode(deviceId, timestamp,
     * random). For example, teamId "t1", userId "u7" and entityId "40" give "t1-u7-40-" followed
     * by the encoded suffix. A null among the first three arguments becomes the text "null", as
     * Java string concatenation does. The result uses the entityId argument as given, not
     * Project.Entity_ID.
     */
    public static String getUuid(String teamId, String userId, String deviceId, String entityId, String timestamp, String random) {
      return teamId + "-" + userId + "-" + entityId + "-" + UuidEncoder.encode(deviceId, timestamp, random);
    }

    /**
     * Fills in the six-argument form from the current context. The user id and device id come from
     * AccountPrefs, Entity_ID becomes the string "40", and the time comes from DateUtils as a
     * string. The random part is (int)(Math.random()*100), always 0 to 99, so 0.374 gives "37".
     * Two calls in the same millisecond for the same user and device give the encoder inputs that
     * differ only in that random part.
     */
    public static String getUuid(Context context, String teamId) {
      return getUuid(teamId,
          AccountPrefs.getUserId(context),
          AccountPrefs.getOrCreateDeviceId(context),
          Entity_ID +"",
          DateUtils.currentTimestampMillis(),
          ((int) (Math.random() * 100)) + ""
          );
    }

  }

  /**
   * Column names for broadcasts that carry a projectUuid as well as a teamId. Like TeamBroadcast,
   * it has recordStatus but no syncStatus and no CREATE TABLE statement.
   */
  public class ProjectBroadcast {
    public static final int Entity_ID = 41;
    public static final String Entity_Name = "projectBroadcast";

    public static final String id = "id";
    public static final String teamId   = "teamId";
    public static final String projectUuid   = "projectUuid";
    public static final String recordStatus = "recordStatus";

    public static final String creatorId  = "creatorId";
    public static final String content   = "content";
    public static final String createdAt  = "createdAt";
    public static final String updatedAt  = "updatedAt";

  }

  /**
   * Stores required configKey and configValue text pairs for each project, together with an
   * integer softCode. uuid is the primary key, so one row exists per generated id.
   */
  public static class ProjectConfig {
    public static final int Entity_ID  = 42;
    public static final String Entity_Name = "projectConfig";

    public static final String uuid = "uuid";
    public static final String teamId   = "teamId";
    public static final String projectUuid   = "projectUuid";
    public static final String softCode      = "softCode";

    public static final String configKey     = "configKey";
    public static final String configValue   = "configValue";

    public static final String syncStatus = "syncStatus";
    public static final String recordStatus = "recordStatus";

    public static final String createdAt = "createdAt";
    public static final String updatedAt = "updatedAt";
    public static final String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS "
        + "`" + Entity_Name + "`" + "(" +
        "`" + uuid + "`" + " TEXT PRIMARY KEY NOT NULL," +
        "`" + teamId + "`" + " text NOT NULL," +
        "`" + projectUuid + "`" + " text NOT NULL," +
        "`" + softCode + "`" + " integer NOT NULL," +
        "`" + configKey + "`" + " text NOT NULL," +
        "`" + configValue + "`" + " text NOT NULL," +
        "`" + syncStatus + "`" + " integer NOT NULL," +
        "`" + recordStatus + "`" + " integer NOT NULL," +
        "`" + createdAt + "`" + " integer," +
        "`" + updatedAt + "`" + " integer" +
        ")";

    /**
     * Builds teamId-userId-42-suffix, where the suffix is encode(projectUuid, configKey). No
     * timestamp or random value is passed, so repeat calls with the same four arguments give the
     * encoder the same inputs. For example, "t1", "u7", "p9" and "k" give "t1-u7-42-" plus
     * encode("p9", "k"). softCode is stored as a column but takes no part in the id.
     */
    public static String getUuid(String teamId, String userId, String projectUuid, String configKey) {
      return teamId + "-" + userId + "-" + Entity_ID + "-" + UuidEncoder.encode(projectUuid, configKey);
    }

  }

  /**
   * Records a user's role and status in a project. Both are required integers, and so are
   * syncStatus and recordStatus.
   */
  public static class ProjectUser {
    public static final int Entity_ID  = 43;
    public static final String Entity_Name = "projectUser";

    public static final String uuid        = "uuid";
    public static final String teamId      = "teamId";
    public static final String userId      = "userId";
    public static final String projectUuid = "projectUuid";
    public static final String role        = "role";

    public static final String status       = "status";
    public static final String createdAt    = "createdAt";
    public static final String updatedAt    = "updatedAt";

    public static final String syncStatus   = "syncStatus";
    public static final String recordStatus = "recordStatus";
    public static final String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS "
        + "`" + Entity_Name + "`" + "(" +
        "`" + uuid + "`" + " TEXT PRIMARY KEY NOT NULL," +
        "`" + teamId + "`" + " text NOT NULL," +
        "`" + userId + "`" + " text NOT NULL," +
        "`" + projectUuid + "`" + " text NOT NULL," +
        "`" + role + "`" + " integer NOT NULL," +
        "`" + status + "`" + " integer NOT NULL," +
        "`" + syncStatus + "`" + " integer NOT NULL," +
        "`" + recordStatus + "`" + " integer NOT NULL," +
        "`" + createdAt + "`" + " integer," +
        "`" + updatedAt + "`" + " integer" +
        ")";

    /**
     * The suffix encodes only projectUuid, so for a given team, user and project the encoder
     * always receives the same single input. The third part is 43, for example "t1-u7-43-" plus
     * encode("p9").
     */
    public static String getUuid(String teamId, String userId, String projectUuid) {
      return teamId + "-" + userId + "-" + Entity_ID + "-" + UuidEncoder.encode(projectUuid);
    }

  }

  /**
   * Holds one required integer sequence for each user and project, next to the usual sync and
   * record status columns.
   */
  public static class ProjectSequence {
    public static final int Entity_ID = 44;
    public static final String Entity_Name = "projectSequence";

    public static final String uuid     = "uuid";
    public static final String teamId   = "teamId";
    public static final String userId   = "userId";
    public static final String projectUuid   = "projectUuid";
    public static final String sequence      = "sequence";

    public static final String syncStatus   = "syncStatus";
    public static final String recordStatus = "recordStatus";

    public static final String createdAt    = "createdAt";
    public static final String updatedAt    = "updatedAt";
    public static final String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS "
        + "`" + Entity_Name + "`" + "(" +
        "`" + uuid + "`" + " TEXT PRIMARY KEY NOT NULL," +
        "`" + teamId + "`" + " text NOT NULL," +
        "`" + userId + "`" + " text NOT NULL," +
        "`" + projectUuid + "`" + " text NOT NULL," +
        "`" + sequence + "`" + " integer NOT NULL," +
        "`" + syncStatus + "`" + " integer NOT NULL," +
        "`" + recordStatus + "`" + " integer NOT NULL," +
        "`" + createdAt + "`" + " integer," +
        "`" + updatedAt + "`" + " integer" +
        ")";


    /**
     * Has the same shape as ProjectUser.getUuid but uses 44 as the third part. The two ids for the
     * same team, user and project are therefore "t1-u7-43-..." and "t1-u7-44-..." and never
     * collide.
     */
    public static String getUuid(String teamId, String userId, String projectUuid) {
      return teamId + "-" + userId + "-" + Entity_ID + "-" + UuidEncoder.encode(projectUuid);
    }

    /**
     * Repeats the expression of the overload above, with the user id read from AccountPrefs. For
     * that user, both overloads return the same string.
     */
    public static String getUuid(Context context, String teamId, String projectUuid) {
      return teamId + "-" + AccountPrefs.getUserId(context) + "-" + Entity_ID + "-" + UuidEncoder.encode(projectUuid);
    }

  }

  /**
   * content, iconUrl and category are required, with category stored as an integer. Ids come from
   * the time-and-random scheme also used by Project, with 50 as the entity number.
   */
  public static class IconTag {
    public static final int Entity_ID = 50;
    public static final String Entity_Name = "iconTag";

    public static final String uuid     = "uuid";

    public static final String teamId       = "teamId";
    public static final String creatorId    = "creatorId";
    public static final String content      = "content";
    public static final String iconUrl      = "iconUrl";
    public static final String category     = "category";

    public static final String syncStatus   = "syncStatus";
    public static final String recordStatus = "recordStatus";
    public static final String createdAt    = "createdAt";
    public static final String updatedAt    = "updatedAt";
    public static final String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS "
        + "`" + Entity_Name + "`" + "(" +
        "`" + uuid + "`" + " TEXT PRIMARY KEY NOT NULL," +
        "`" + teamId + "`" + " text NOT NULL," +
        "`" + creatorId + "`" + " text NOT NULL," +
        "`" + content + "`" + " text NOT NULL," +
        "`" + iconUrl + "`" + " text  NOT NULL," +
        "`" + category + "`" + " integer NOT NULL," +
        "`" + syncStatus + "`" + " integer NOT NULL," +
        "`" + recordStatus + "`" + " integer NOT NULL," +
        "`" + createdAt + "`" + " integer," +
        "`" + updatedAt + "`" + " integer" +
        ")";

    /**
     * Uses its entityId argument directly. Only the Context overload below is certain to put
     * IconTag.Entity_ID, 50, in the third part.
     */
    public static String getUuid(String teamId, String userId, String deviceId, String entityId, String timestamp, String random) {
      return teamId + "-" + userId + "-" + entityId + "-" + UuidEncoder.encode(deviceId, timestamp, random);
    }

    /**
     * Uses the same inputs as Project.getUuid(Context, String) except the entity number. The ids
     * therefore read "teamId-userId-50-..." rather than "...-40-...".
     */
    public static String getUuid(Context context, String teamId) {
      return getUuid(teamId,
          AccountPrefs.getUserId(context),
          AccountPrefs.getOrCreateDeviceId(context),
          Entity_ID +"",
          DateUtils.currentTimestampMillis(),
          ((int) (Math.random() * 100)) + ""
      );
    }
  }

/**
 * Stores a financeUuid next to an iconTagUuid, with projectUuid and teamId. All four are required
 * text columns.
 */
public static class FinanceTag {
  public static final int Entity_ID = 102;
  public static final String Entity_Name = "financeTag";

  public static final String uuid     = "uuid";

  public static final String teamId     = "teamId";
  public static final String projectUuid     = "projectUuid";
  public static final String financeUuid     = "financeUuid";
  public static final String iconTagUuid     = "iconTagUuid";
  public static final String syncStatus = "syncStatus";
  public static final String recordStatus = "recordStatus";

  public static final String createdAt    = "createdAt";
  public static final String updatedAt    = "updatedAt";
  public static final String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS "
      + "`" + Entity_Name + "`" + "(" +

      "`" + uuid + "`" + " TEXT PRIMARY KEY NOT NULL," +

      "`" + teamId + "`" + " text NOT NULL," +
      "`" + projectUuid + "`" + " text NOT NULL," +
      "`" + financeUuid + "`" + " text NOT NULL," +
      "`" + iconTagUuid + "`" + " text NOT NULL," +

      "`" + syncStatus + "`" + " integer NOT NULL," +
      "`" + recordStatus + "`" + " integer NOT NULL," +
      "`" + createdAt + "`" + " integer," +
      "`" + updatedAt + "`" + " integer" +
      ")";


  /**
   * The suffix is encode(financeUuid, iconTagUuid) and the third part is 102, for example
   * "t1-u7-102-" plus encode("f1", "i2"). No time or random value is used, and projectUuid is
   * stored as a column but is not part of the id.
   */
  public static String getUuid(String teamId, String userId, String financeUuid, String iconTagUuid) {
    return teamId + "-" + userId + "-" + Entity_ID + "-" + UuidEncoder.encode(financeUuid, iconTagUuid);
  }

}
  /**
   * creatorId and checkerId are separate required text columns, and status is a required integer.
   * Ids are built from financeUuid and checkerId, so the uuid key gives one row per generated id.
   */
  public static class FinanceCheck {
    public static final int Entity_ID = 103;
    public static final String Entity_Name = "financeCheck";

    public static final String uuid     = "uuid";

    public static final String teamId       = "teamId";
    public static final String projectUuid     = "projectUuid";
    public static final String financeUuid     = "financeUuid";
    public static final String creatorId    = "creatorId";
    public static final String checkerId    = "checkerId";
    public static final String status     = "status";

    public static final String syncStatus = "syncStatus";
    public static final String recordStatus = "recordStatus";

    public static final String createdAt    = "createdAt";
    public static final String updatedAt    = "updatedAt";
    public static final String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS "
        + "`" + Entity_Name + "`" + "(" +

        "`" + uuid + "`" + " TEXT PRIMARY KEY NOT NULL," +

        "`" + teamId + "`" + " text NOT NULL," +
        "`" + projectUuid + "`" + " text NOT NULL," +
        "`" + financeUuid + "`" + " text NOT NULL," +
        "`" + creatorId + "`" + " text NOT NULL," +
        "`" + checkerId + "`" + " text NOT NULL," +
        "`" + status + "`" + " integer NOT NULL," +

        "`" + syncStatus + "`" + " integer NOT NULL," +
        "`" + recordStatus + "`" + " integer NOT NULL," +
        "`" + createdAt + "`" + " integer," +
        "`" + updatedAt + "`" + " integer" +
        ")";


    /**
     * The parameter order differs from the output order. financeUuid is the second parameter, but
     * the string is teamId-userId-entityId-encode(financeUuid, checkerId). Callers must pass
     * arguments in the order of the signature, or userId and financeUuid land in the wrong places
     * and a different id results.
     */
    public static String getUuid(String teamId, String financeUuid, String userId, String checkerId, String entityId) {
      return teamId + "-" + userId + "-" + entityId + "-" + UuidEncoder.encode(financeUuid, checkerId);
    }

    /**
     * Gives the same string as the five-argument form called with the user id from AccountPrefs
     * and entityId "103", so the two overloads agree.
     */
    public static String getUuid(Context context, String teamId, String financeUuid, String checkerId) {
      return teamId + "-" + AccountPrefs.getUserId(context) + "-" + Entity_ID + "-" + UuidEncoder.encode(financeUuid, checkerId);
    }

  }

  /**
   * mediaType is a required integer and mediaUrl a required text column. Ids use the
   * time-and-random scheme with 101 as the entity number.
   */
  public static class FinanceAttachment {
    public static final int Entity_ID = 101;
    public static final String Entity_Name = "financeAttachment";

    public static final String uuid     = "uuid";

    public static final String teamId       = "teamId";
    public static final String projectUuid     = "projectUuid";
    public static final String financeUuid     = "financeUuid";
    public static final String creatorId    = "creatorId";
    public static final String mediaType    = "mediaType";
    public static final String mediaUrl     = "mediaUrl";

    public static final String syncStatus = "syncStatus";
    public static final String recordStatus = "recordStatus";

    public static final String createdAt    = "createdAt";
    public static final String updatedAt    = "updatedAt";
    public static final String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS "
        + "`" + Entity_Name + "`" + "(" +

        "`" + uuid + "`" + " TEXT PRIMARY KEY NOT NULL," +

        "`" + teamId + "`" + " text NOT NULL," +
        "`" + projectUuid + "`" + " text NOT NULL," +
        "`" + financeUuid + "`" + " text NOT NULL," +
        "`" + creatorId + "`" + " text NOT NULL," +
        "`" + mediaType + "`" + " integer NOT NULL," +
        "`" + mediaUrl + "`" + " text NOT NULL," +

        "`" + syncStatus + "`" + " integer NOT NULL," +
        "`" + recordStatus + "`" + " integer NOT NULL," +
        "`" + createdAt + "`" + " integer," +
        "`" + updatedAt + "`" + " integer" +
        ")";


    public static String getUuid(String teamId, String userId, String deviceId, String entityId, String timestamp, String random) {
      return teamId + "-" + userId + "-" + entityId + "-" + UuidEncoder.encode(deviceId, timestamp, random);
    }

    /**
     * Mirrors Project.getUuid(Context, String) with Entity_ID 101, so a fresh time and a 0 to 99
     * random value go into every call's suffix.
     */
    public static String getUuid(Context context, String teamId) {
      return getUuid(teamId,
          AccountPrefs.getUserId(context),
          AccountPrefs.getOrCreateDeviceId(context),
          Entity_ID +"",
          DateUtils.currentTimestampMillis(),
          ((int) (Math.random() * 100)) + ""
      );
    }

  }

  /**
   * money, recordType, occurTime and status are required integers, and note is the only optional
   * data column. Because money is an integer column, it holds whole numbers only.
   */
  public static class Finance {
    public static final int Entity_ID = 100;
    public static final String Entity_Name = "finance";

    public static final String uuid     = "uuid";

    public static final String teamId       = "teamId";
    public static final String projectUuid     = "projectUuid";
    public static final String creatorId    = "creatorId";
    public static final String money        = "money";
    public static final String recordType   = "recordType";

    public static final String note         = "note";
    public static final String occurTime    = "occurTime";
    public static final String status       = "status";

    public static final String syncStatus = "syncStatus";
    public static final String recordStatus = "recordStatus";

    public static final String createdAt    = "createdAt";
    public static final String updatedAt    = "updatedAt";
    public static final String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS "
        + "`" + Entity_Name + "`" + "(" +

        "`" + uuid + "`" + " TEXT PRIMARY KEY NOT NULL," +

        "`" + teamId + "`" + " text NOT NULL," +
        "`" + projectUuid + "`" + " text NOT NULL," +
        "`" + creatorId + "`" + " text NOT NULL," +
        "`" + money + "`" + " integer NOT NULL," +
        "`" + recordType + "`" + " integer NOT NULL," +
        "`" + note + "`" + " text," +
        "`" + occurTime + "`" + " integer NOT NULL," +
        "`" + status + "`" + " integer NOT NULL," +


        "`" + syncStatus + "`" + " integer NOT NULL," +
        "`" + recordStatus + "`" + " integer NOT NULL," +
        "`" + createdAt + "`" + " integer," +
        "`" + updatedAt + "`" + " integer" +
        ")";


    /**
     * Joins teamId, userId and entityId with dashes and appends encode(deviceId, timestamp,
     * random). The third part is whatever entityId the caller passes.
     */
    public static String getUuid(String teamId, String userId, String deviceId, String entityId, String timestamp, String random) {
      return teamId + "-" + userId + "-" + entityId + "-" + UuidEncoder.encode(deviceId, timestamp, random);
    }

    /**
     * Fills the six-argument form with Entity_ID "100", the AccountPrefs user and device ids, the
     * current time and a random value from 0 to 99.
     */
    public static String getUuid(Context context, String teamId) {
      return getUuid(teamId,
          AccountPrefs.getUserId(context),
          AccountPrefs.getOrCreateDeviceId(context),
          Entity_ID +"",
          DateUtils.currentTimestampMillis(),
          ((int) (Math.random() * 100)) + ""
      );
    }

  }

  /**
   * Every data column is required: projectUuid, thingUuid, userId, startTime, endTime, tomatoType,
   * status and tomatoQuality. The times are integers.
   */
  public static class Tomato {
    public static final int Entity_ID = 202;
    public static final String Entity_Name = "tomato";

    public static final String uuid       = "uuid";

    public static final String teamId     = "teamId";
    public static final String projectUuid     = "projectUuid";
    public static final String thingUuid  = "thingUuid";
    public static final String userId     = "userId";
    public static final String startTime    = "startTime";
    public static final String endTime      = "endTime";
    public static final String tomatoType   = "tomatoType";

    public static final String status       = "status";
    public static final String tomatoQuality   = "tomatoQuality";

    public static final String syncStatus = "syncStatus";
    public static final String recordStatus = "recordStatus";

    public static final String createdAt = "createdAt";
    public static final String updatedAt = "updatedAt";
    /**
     * uuid is the primary key. The other columns, from teamId through recordStatus, are NOT NULL,
     * and only the two timestamps may be null.
     */
    public static final String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS "
        + "`" + Entity_Name + "`" + "(" +

        "`" + uuid + "`" + " TEXT PRIMARY KEY NOT NULL," +

        "`" + teamId + "`" + " text NOT NULL," +
        "`" + projectUuid + "`" + " text NOT NULL," +
        "`" + thingUuid + "`" + " text NOT NULL," +
        "`" + userId + "`" + " text NOT NULL," +
        "`" + startTime + "`" + " integer NOT NULL," +
        "`" + endTime + "`" + " integer NOT NULL," +
        "`" + tomatoType + "`" + " integer NOT NULL," +
        "`" + status + "`" + " integer NOT NULL," +
        "`" + tomatoQuality + "`" + " integer NOT NULL," +

        "`" + syncStatus + "`" + " integer NOT NULL," +
        "`" + recordStatus + "`" + " integer NOT NULL," +
        "`" + createdAt + "`" + " integer," +
        "`" + updatedAt + "`" + " integer" +
        ")";


    /**
     * Unlike the six-argument forms, this method reads the time and the random value itself, so
     * callers supply only the thing's uuid. For example, "t1", "u7", "202" and "th3" give
     * "t1-u7-202-" plus encode("th3", now, r), with r from 0 to 99. No device id enters this id.
     */
    public static String getUuid(String teamId, String userId, String entityId, String thingUuid) {
      return teamId + "-" + userId + "-" + entityId + "-" + UuidEncoder.encode(thingUuid
          , DateUtils.currentTimestampMillis()
          , ((int) (Math.random() * 100)) + ""
      );
    }

    /**
     * Passes Entity_ID as "202" and takes the user id from AccountPrefs, so each call gets a fresh
     * time and random value through the method above.
     */
    public static String getUuid(Context context, String teamId, String thingUuid) {
      return getUuid(teamId,
          AccountPrefs.getUserId(context),
          Entity_ID +"",
          thingUuid
      );
    }

  }

  /**
   * The only table in this class keyed by an integer AUTOINCREMENT localId. It also has a uuid
   * column declared UNIQUE NOT NULL, so inserting a second row with an existing uuid fails the
   * constraint instead of adding a duplicate.
   */
  public static class TomatoThing {
    public static final int Entity_ID = 201;
    public static final String Entity_Name = "tomatoThing";

    public static final String localId    = "localId";
    public static final String uuid       = "uuid";

    public static final String teamId     = "teamId";
    public static final String projectUuid     = "projectUuid";
    public static final String creatorId  = "creatorId";
    public static final String content    = "content";
    public static final String status     = "status";
    public static final String sequence   = "sequence";

    public static final String syncStatus = "syncStatus";
    public static final String recordStatus = "recordStatus";

    public static final String createdAt  = "createdAt";
    public static final String updatedAt  = "updatedAt";

    /**
     * sequence is declared text here, so SQLite stores and compares it as text. In ORDER BY
     * sequence, for example, "10" sorts before "9".
     */
    public static final String SQL_CreateTable = "CREATE TABLE IF NOT EXISTS "
        + "`" + Entity_Name + "`" + "(" +

        "`" + localId + "`" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
        "`" + uuid + "`" + " TEXT NOT NULL UNIQUE," +

        "`" + teamId + "`" + " text NOT NULL," +
        "`" + projectUuid + "`" + " text NOT NULL," +
        "`" + creatorId + "`" + " text NOT NULL," +
        "`" + content + "`" + " text NOT NULL," +
        "`" + status + "`" + " integer NOT NULL," +
        "`" + sequence + "`" + " text NOT NULL," +

        "`" + syncStatus + "`" + " integer NOT NULL," +
        "`" + recordStatus + "`" + " integer NOT NULL," +
        "`" + createdAt + "`" + " integer," +
        "`" + updatedAt + "`" + " integer" +
        ")";


    /**
     * entityId comes before deviceId in this signature, the reverse of the six-argument forms
     * elsewhere. The suffix is encode(deviceId, current time, random value from 0 to 99).
     */
    public static String getUuid(String teamId, String userId, String entityId, String deviceId) {
      return teamId + "-" + userId + "-" + entityId + "-" + UuidEncoder.encode(deviceId
          , DateUtils.currentTimestampMillis()
          , ((int) (Math.random() * 100)) + ""
          );
    }

    /**
     * Passes Entity_ID "201" and then the device id from AccountPrefs, matching the parameter
     * order of the method above.
     */
    public static String getUuid(Context context, String teamId) {
      return getUuid(teamId,
          AccountPrefs.getUserId(context),
          Entity_ID +"",
          AccountPrefs.getOrCreateDeviceId(context)
      );
    }

  }

  /**
   * Column names only. There is no id or uuid column and no CREATE TABLE statement; userId and
   * tomatoNum are the data columns, beside recordStatus and the timestamps.
   */
  public static class TomatoRank {
    public static final int Entity_ID = 203;
    public static final String Entity_Name = "tomatoRank";

    public static final String userId     = "userId";
    public static final String tomatoNum     = "tomatoNum";

    public static final String recordStatus = "recordStatus";
    public static final String createdAt  = "createdAt";
    public static final String updatedAt  = "updatedAt";

  }


}
