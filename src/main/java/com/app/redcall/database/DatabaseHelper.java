/*
 * Stores users, groups, group membership rows and gallevio records through ORMLite, behind one
 * shared helper that is created on first use. Callers get it from getInstance, and each data
 * method first fetches its DAO through a caching getter before it builds a query. A user row
 * carries both the audience and the speaker flag, so the role-removal methods delete a row only
 * when the other role is not set. Group members sit in a separate detail table keyed by groupId,
 * and the group methods join them to users by collecting member user ids and querying users with
 * an IN or NOT IN clause. Most failures are printed and swallowed, so callers get an empty list,
 * null or a silent no-op instead of an exception.
 */
package com.app.redcall.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.app.redcall.beans.GroupBean;
import com.app.redcall.beans.GroupDetailBean;
import com.app.redcall.beans.GallevioBean;
import com.app.redcall.beans.UserBean;
import com.app.redcall.constants.RedcallConstants;
import com.app.redcall.helper.LogsTimeHelper;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Single ORMLite helper over the app's SQLite file. Every user and gallevio row is scoped by the
 * owning account id (myUserId), and groups by userId, so lookups filter on that owner as well as
 * on the row id.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
       
    /**
     * DAOs are cached after first use by the matching getter. close clears the user, group and
     * group-detail ones, so the next getter call fetches them again.
     */
    private RuntimeExceptionDao<UserBean, Long> userDao = null;
    private RuntimeExceptionDao<GroupBean, Integer> groupDao = null;
    private RuntimeExceptionDao<GroupDetailBean, Integer> groupDetailDao = null;
    private RuntimeExceptionDao<GallevioBean, Long> gallevioDao = null;
   
    
    /**
     * The one shared instance, set by getInstance. The constructor is private, so getInstance is
     * the only way to get a helper.
     */
    private static DatabaseHelper dbhelper;
    
    
    
    
    
    
    /**
     * Passes null as the cursor factory. DATABASE_VERSION, compared with the version stored in the
     * file, decides whether onUpgrade runs when the database is opened.
     */
    private DatabaseHelper(Context context) {
        super(context, DatabaseConstants.DATABASE_NAME,
            null, DatabaseConstants.DATABASE_VERSION);
    }

    /**
     * The first call builds the helper from the given context and calls getWritableDatabase, which
     * opens the file and runs onCreate or onUpgrade right away rather than on the first query.
     * Later calls return the same instance and ignore their context argument.
     */
    public static DatabaseHelper getInstance(Context context){
        if(dbhelper == null){
            dbhelper = new DatabaseHelper(context);
            dbhelper.getWritableDatabase();
        }
        return dbhelper;
    }

    /**
     * Fetches the user DAO once and caches it. The group, group-detail and gallevio getters below
     * follow the same pattern for their bean types.
     */
    public RuntimeExceptionDao<UserBean, Long> getRunTimeExceptionUserDao() {
        if(userDao ==null){
            userDao = getRuntimeExceptionDao(UserBean.class);
        }
        return userDao;
    }
    
    public RuntimeExceptionDao<GroupBean, Integer> getRunTimeExceptionGroupDao() {
        if(groupDao ==null){
            groupDao = getRuntimeExceptionDao(GroupBean.class);
        }
        return groupDao;
    }
    
    public RuntimeExceptionDao<GroupDetailBean, Integer> getRunTimeExceptionGroupDetailDao() {
        if(groupDetailDao ==null){
            groupDetailDao = getRuntimeExceptionDao(GroupDetailBean.class);
        }
        return groupDetailDao;
    }
    
    public RuntimeExceptionDao<GallevioBean, Long> getRunTimeExceptionGallevioDao() {
        if(gallevioDao ==null){
            gallevioDao = getRuntimeExceptionDao(GallevioBean.class);
        }
        return gallevioDao;
    }
    
    
    
    
    
    /**
     * Creates the four tables on a fresh database, in the order user, group, group detail,
     * gallevio. An Android SQLException is rethrown as unchecked. A java.sql.SQLException is
     * printed and swallowed, so the tables after the failing one are not attempted and opening
     * still succeeds.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, UserBean.class);
            TableUtils.createTable(connectionSource, GroupBean.class);
            TableUtils.createTable(connectionSource, GroupDetailBean.class);
            TableUtils.createTable(connectionSource, GallevioBean.class);
            
            
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Ignores oldVersion and newVersion, so any version change does the same thing. The user,
     * group and group-detail tables keep their rows and schema. The true flag on dropTable ignores
     * errors, such as the gallevio table not existing, and other checked failures here are
     * swallowed silently.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, GallevioBean.class, true);
            TableUtils.createTable(connectionSource, GallevioBean.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } catch (java.sql.SQLException e) {
        }
    }
    
    
    
    
    /**
     * Upserts each bean, keyed by (id, myUserId). type picks which role flag of an existing row is
     * overwritten: 1 copies only isAudience, 2 only isSpeaker, and any other value neither, so one
     * row can hold both roles. Names, username, image and profile status are copied in every case.
     * A new row is inserted with the bean as given, both flags included.
     */
    public void saveUserList(ArrayList<UserBean> list, int type) {
        userDao = getRunTimeExceptionUserDao();
        QueryBuilder<UserBean, Long> queryBuilder = userDao.queryBuilder();
        for (UserBean bean : list) {
            UserBean queryBean = null;
            try {
                // If this lookup throws, queryBean stays null, so the bean is inserted instead of
                // updated.
                queryBuilder.where().eq("id", bean.getId()).and().eq("myUserId", bean.getMyUserId());
                queryBean = queryBuilder.queryForFirst();
            } catch(Exception e) {
                e.printStackTrace();
            }
            
            if (queryBean != null) {
                // Example: the stored row has audience true and speaker true. Saving a bean with
                // speaker false and type 1 rewrites only audience, so speaker stays true.
                if(type == 1) {
                    queryBean.setAudience(bean.isAudience());
                } else if (type == 2){
                    queryBean.setSpeaker(bean.isSpeaker());
                }
                queryBean.setFirstName(bean.getFirstName());
                queryBean.setLastName(bean.getLastName());
                queryBean.setUsername(bean.getUsername());
                queryBean.setImage(bean.getImage());
                queryBean.setProfileStatus(bean.getProfileStatus());
                
                userDao.update(queryBean);
            } else {
                userDao.create(bean);
            }
        }
    }
    
    /**
     * Single-bean form of saveUserList. It uses the same (id, myUserId) matching, the same type
     * rule and the same fallback to create when the lookup fails or finds nothing.
     */
    public void saveUser(UserBean bean, int type) {
        userDao = getRunTimeExceptionUserDao();
        QueryBuilder<UserBean, Long> queryBuilder = userDao.queryBuilder();
        UserBean queryBean = null;
        try {
            queryBuilder.where().eq("id", bean.getId()).and().eq("myUserId", bean.getMyUserId());
            queryBean = queryBuilder.queryForFirst();
        }catch(Exception e) {
            e.printStackTrace();
        }
        if (queryBean != null) {
            if(type == 1) {
                queryBean.setAudience(bean.isAudience());
            } else if (type == 2){
                queryBean.setSpeaker(bean.isSpeaker());
            }
            
            queryBean.setFirstName(bean.getFirstName());
            queryBean.setLastName(bean.getLastName());
            queryBean.setUsername(bean.getUsername());
            queryBean.setImage(bean.getImage());
            queryBean.setProfileStatus(bean.getProfileStatus());
            
            userDao.update(queryBean);
        } else {
        userDao.create(bean);
        }
    }
    
    /**
     * Returns the users flagged as audience for owner id. The list is empty when there are none or
     * when the query fails.
     */
    public List<UserBean> fetchAudienceList(long id) {
        List<UserBean> list = new ArrayList<>();
        userDao = getRunTimeExceptionUserDao();
        QueryBuilder<UserBean, Long> queryBuilder = userDao.queryBuilder();
        try {
            queryBuilder.where().eq("isAudience", true).and().eq("myUserId", id);
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
    
    /**
     * The speaker-side twin of fetchAudienceList, filtering on isSpeaker.
     */
    public List<UserBean> fetchSpeakerList(long id) {
        List<UserBean> list = new ArrayList<>();
        userDao = getRunTimeExceptionUserDao();
        QueryBuilder<UserBean, Long> queryBuilder = userDao.queryBuilder();
        try {
            queryBuilder.where().eq("isSpeaker", true).and().eq("myUserId", id);
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
    
    /**
     * Removes the speaker role from the owner's row that matches bean's id. Because one row
     * carries both roles, the row is deleted only if isAudience is false. Otherwise only isSpeaker
     * is cleared, so the user stays in the audience list. Nothing happens if the row is absent or
     * is not flagged as a speaker.
     */
    public void removeSpeaker(UserBean bean) {
        userDao = getRunTimeExceptionUserDao();
        QueryBuilder<UserBean, Long> queryBuilder = userDao.queryBuilder();
        try {
            queryBuilder.where().eq("isSpeaker", true).and().eq("myUserId", bean.getMyUserId()).and().eq("id", bean.getId());
            UserBean user = queryBuilder.queryForFirst();
            if (user != null) {
                if (!user.isAudience()) {
                    userDao.delete(user);
                } else {
                    user.setSpeaker(false);
                    userDao.update(user);
                }
            }
            
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Mirror of removeSpeaker. Example: a row with audience true and speaker true becomes audience
     * false, speaker true, and is kept. A row with only audience true is deleted.
     */
    public void removeAudience(UserBean bean) {
        userDao = getRunTimeExceptionUserDao();
        QueryBuilder<UserBean, Long> queryBuilder = userDao.queryBuilder();
        try {
            queryBuilder.where().eq("isAudience", true).and().eq("myUserId", bean.getMyUserId()).and().eq("id", bean.getId());
            UserBean user = queryBuilder.queryForFirst();
            if (user != null) {
                if (!user.isSpeaker()){
                    userDao.delete(user);
                } else {
                    user.setAudience(false);
                    userDao.update(user);
                }
            }
            
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        
    }
    
    //block user
    public void blockUser(long userId, long myUserId) {
        // Deletes the owner's row for userId whatever its flags are, so the user leaves the
        // audience and speaker lists at once, unlike the role-removal methods.
        userDao = getRunTimeExceptionUserDao();
        QueryBuilder<UserBean, Long> queryBuilder = userDao.queryBuilder();
        try {
            queryBuilder.where().eq("id", userId).and().eq("myUserId", myUserId);
            UserBean user = queryBuilder.queryForFirst();
            if (user != null) {
                userDao.delete(user);
            }
            
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Returns null when no row matches or the query fails.
     */
    public UserBean getUser(long userId, long myUserId) {
        UserBean user = null;
        userDao = getRunTimeExceptionUserDao();
        QueryBuilder<UserBean, Long> queryBuilder = userDao.queryBuilder();
        try {
            queryBuilder.where().eq("id", userId).and().eq("myUserId", myUserId);
            user= queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return user;
    }
    
/**
 * Runs two queries. The first gets the member rows for the group's groupId. The second gets the
 * users with those ids who are in the audience of the group's owner, group.getUserId(). Member
 * rows are matched on groupId alone, not on the owner.
 */
public ArrayList<UserBean> getGroupUser(GroupBean group) {
    ArrayList<UserBean> list = new ArrayList<>();
    userDao = getRunTimeExceptionUserDao();
    groupDetailDao = getRunTimeExceptionGroupDetailDao();
    QueryBuilder<GroupDetailBean, Integer> qb = groupDetailDao.queryBuilder();
    ArrayList<GroupDetailBean> groupList = new ArrayList<>();
    try {
        qb.where().eq("groupId", group.getGroupId());
        groupList = (ArrayList<GroupDetailBean>) qb.query();
    } catch (java.sql.SQLException e) {
        e.printStackTrace();
    }
    //getIds
    ArrayList<Long> ids = new ArrayList<>();
    // An empty member list returns early, so the IN clause is never built from an empty id list.
    if(groupList!=null && groupList.size()>0){
        QueryBuilder<UserBean, Long> queryBuilder = userDao.queryBuilder();
        for(GroupDetailBean bean : groupList){
            ids.add(bean.getUserId());
        }
        try {
            // Example: members 4 and 5, where only 4 has an audience row under this owner, gives
            // back only user 4. Member ids with no matching audience row are left out.
            queryBuilder.where().in("id", ids).and().eq("isAudience", true).and().eq("myUserId", group.getUserId());
            list = (ArrayList<UserBean>) queryBuilder.query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }else {
        return list;
    }
}

/**
 * Returns the stored member rows for the group's groupId. The list is empty if there are none or
 * the query fails.
 */
public ArrayList<GroupDetailBean> getGroupDataSetlist(GroupBean group) {
    groupDetailDao = getRunTimeExceptionGroupDetailDao();
    QueryBuilder<GroupDetailBean, Integer> qb = groupDetailDao.queryBuilder();
    ArrayList<GroupDetailBean> groupList = new ArrayList<>();
    try {
        qb.where().eq("groupId", group.getGroupId());
        groupList = (ArrayList<GroupDetailBean>) qb.query();
    } catch (java.sql.SQLException e) {
        e.printStackTrace();
    }
    return groupList;
}

/**
 * Same user lookup as getGroupUser, but the member ids come from the dataSetList already held on
 * the bean instead of from the database. The result therefore reflects whatever list the caller
 * loaded or attached.
 */
public ArrayList<UserBean> getMembersInGroup(GroupBean group) {
    ArrayList<UserBean> list = new ArrayList<>();
    userDao = getRunTimeExceptionUserDao();
    ArrayList<GroupDetailBean> groupList = (ArrayList<GroupDetailBean>) group.getDataSetList();
    //getIds
    ArrayList<Long> ids = new ArrayList<>();
    if(groupList!=null && groupList.size()>0){
        QueryBuilder<UserBean, Long> queryBuilder = userDao.queryBuilder();
        for(GroupDetailBean bean : groupList){
            ids.add(bean.getUserId());
        }
        try {
            queryBuilder.where().in("id", ids).and().eq("isAudience", true).and().eq("myUserId", group.getUserId());
            list = (ArrayList<UserBean>) queryBuilder.query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }else {
        return list;
    }
}

/**
 * Replaces a group's membership with the given users. The group is found by (groupId, userId), and
 * when it is absent nothing is written. Existing member rows are deleted here, then
 * saveGroupDetailBean runs with replaceMembers true. It finds the same group, deletes its rows
 * again and saves detailList. The name and image it copies are the stored ones, so they stay
 * unchanged.
 */
public void saveGroupMembers(ArrayList<UserBean> list, long userId, int groupId) {
    groupDao = getRunTimeExceptionGroupDao();
    QueryBuilder<GroupBean, Integer> uQb = groupDao.queryBuilder();
    ArrayList<GroupDetailBean> detailList = new ArrayList<>();
    try {
        uQb.where().eq("groupId", groupId).and().eq("userId", userId);
        GroupBean group = uQb.queryForFirst();
        if (group != null) {
            for (UserBean user : list) {
                detailList.add(new GroupDetailBean(user.getId(), group));
            }
            deleteDataListOfParticularGroup(group);
            saveGroupDetailBean(group, detailList, true);
        }
    } catch (java.sql.SQLException e) {
        e.printStackTrace();
    }
}
/**
 * Complement of getMembersInGroup: the audience users of the group owner whose ids are not in the
 * bean's dataSetList. With no members, all of the owner's audience is returned, and the NOT IN
 * clause is skipped so it never gets an empty list. Example: audience ids 1, 2 and 3 with member 2
 * returns 1 and 3.
 */
public ArrayList<UserBean> getAllExceptGroupUser(GroupBean group) {
    ArrayList<UserBean> list = new ArrayList<>();
    userDao = getRunTimeExceptionUserDao();
    ArrayList<GroupDetailBean> groupList = (ArrayList<GroupDetailBean>) group.getDataSetList();
    //getIds
    ArrayList<Long> ids = new ArrayList<>();
    QueryBuilder<UserBean, Long> queryBuilder = userDao.queryBuilder();
    if(groupList==null || groupList.size()==0){
    	try {
            queryBuilder.where().eq("isAudience", true).and().eq("myUserId", group.getUserId());
            list = (ArrayList<UserBean>) queryBuilder.query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    	return list;
    }else {
        for(GroupDetailBean bean : groupList){
            ids.add(bean.getUserId());
        }
        try {
            queryBuilder.where().eq("isAudience", true).and().notIn("id", ids).and().eq("myUserId", group.getUserId());
            list = (ArrayList<UserBean>) queryBuilder.query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
}
    /**
     * Upserts a group keyed by (groupId, userId). With replaceMembers true, name and image are
     * copied and the member rows are replaced by groupDataList. With replaceMembers false on an
     * existing group, name and image are copied, groupDataList is ignored, and the stored member
     * rows are loaded into the stored bean instead. A new group is created and its list saved
     * either way. Every exception is printed and swallowed.
     */
    public void saveGroupDetailBean(GroupBean groupBean, ArrayList<GroupDetailBean> groupDataList, boolean replaceMembers) {
        groupDao = getRunTimeExceptionGroupDao();
        QueryBuilder<GroupBean, Integer> builder = groupDao.queryBuilder();
        try {
            builder.where().eq("groupId", groupBean.getGroupId()).and().eq("userId", groupBean.getUserId());
            List<GroupBean> groupBeanList = builder.query();
            // If several rows share (groupId, userId), only the first is used.
            if(groupBeanList!=null && groupBeanList.size()>0){
                    GroupBean groupBeanDB=groupBeanList.get(0);
                    groupBeanDB.setGroupName(groupBean.getGroupName());
                    groupBeanDB.setGroupImage(groupBean.getGroupImage());
                    if(replaceMembers){
                        // UPDATING
                        //1 delete all entries from group detail table with particular groupBean
                        deleteDataListOfParticularGroup(groupBeanDB);
                        //2 attach the new list to the group
                        groupBeanDB.setDataSetList(groupDataList);
                        //3 save list with latest values
                        saveGroupDetailBeanList(groupDataList, groupBeanDB);
                    } else {
                        // GETTING
                     // load the stored group detail beans into groupBeanDB without saving them
                        groupDetailDao = getRunTimeExceptionGroupDetailDao();
                        QueryBuilder<GroupDetailBean, Integer> queryBuilder = groupDetailDao.queryBuilder();
                        try {
                            queryBuilder.where().eq("groupId", groupBeanDB.getGroupId());
                            List<GroupDetailBean> list = queryBuilder.query();
                            if(list!=null && list.size()>0){
                            // An empty stored list leaves the bean's current dataSetList in place
                            // instead of replacing it.
                            groupBeanDB.setDataSetList(list);
                            }
                        } catch (java.sql.SQLException e) {
                            e.printStackTrace();
                        }
                    }   
                    // Runs after both branches and saves the copied name and image. Member rows
                    // are written separately by saveGroupDetailBeanList, not by this update.
                    groupDao.update(groupBeanDB);
            } else{
                if(replaceMembers){
                    // With no (groupId, userId) match, this falls back to a primary-key lookup
                    // using groupId alone. On a hit, the list is saved against that stored row,
                    // and the row is updated as stored, without the new name and image.
                    GroupBean groupBeanDB = groupDao.queryForId(groupBean.getGroupId());
                    if(groupBeanDB!=null){
                        saveGroupDetailBeanList(groupDataList, groupBeanDB);
                        groupDao.update(groupBeanDB);
                    } else{
                        groupDao.create(groupBean);
                        groupBean.setDataSetList(groupDataList);
                        saveGroupDetailBeanList(groupDataList, groupBean);
                    }
                } else{
                    // When not replacing and no group exists, creation works as in the replace
                    // path: the group row is created, then the passed list is attached and saved
                    // against it.
                    groupDao.create(groupBean);
                    groupBean.setDataSetList(groupDataList);
                    saveGroupDetailBeanList(groupDataList, groupBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Deletes only the group row. This method does not touch its member rows in the detail table.
     */
    public void deleteGroup(GroupBean group) {
        groupDao = getRunTimeExceptionGroupDao();
        groupDao.delete(group);
    }
    /**
     * Deletes every detail row with the group's groupId, whatever the owner userId. Callers use it
     * before saving a new membership list so that old members are not kept.
     */
    private void deleteDataListOfParticularGroup(GroupBean group) {
        groupDetailDao = getRunTimeExceptionGroupDetailDao();
        QueryBuilder<GroupDetailBean, Integer> queryBuilder = groupDetailDao.queryBuilder();
        try {
            queryBuilder.where().eq("groupId", group.getGroupId());
            groupDetailDao.delete(queryBuilder.query());
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Points each row at groupBean, then calls createOrUpdate, which inserts rows whose id is not
     * yet stored and updates the rest. Only the Android SQLException is caught per row. Other
     * runtime exceptions from the DAO stop the loop and reach the caller, where
     * saveGroupDetailBean's catch swallows them.
     */
    private void saveGroupDetailBeanList(List<GroupDetailBean> groupDtailList, GroupBean groupBean) {
        for(GroupDetailBean bean: groupDtailList){
            try {
                bean.setGroupBean(groupBean);
                getRunTimeExceptionGroupDetailDao().createOrUpdate(bean);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the groups owned by userId in ascending groupId order, or an empty list on failure.
     */
    public List<GroupBean> getGroups(long userId) {
        List<GroupBean> list = new ArrayList<>();
        groupDao = getRunTimeExceptionGroupDao();
        QueryBuilder<GroupBean, Integer> queryBuilder = groupDao.queryBuilder().orderBy("groupId", true);
        try {
            queryBuilder.where().eq("userId", userId);
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
    
    
    /**
     * Upserts keyed by (id, myUserId). On a match, the listed fields are copied onto the stored
     * row. Otherwise the bean is inserted as given. A lookup that throws also leads to an insert.
     */
    public void saveGallevio(GallevioBean bean) {
        gallevioDao = getRunTimeExceptionGallevioDao();
        QueryBuilder<GallevioBean, Long> queryBuilder = gallevioDao.queryBuilder();
        userDao = getRunTimeExceptionUserDao();
        GallevioBean gallevio = null;
        try {
            queryBuilder.where().eq("id", bean.getId()).and().eq("myUserId", bean.getMyUserId());
            gallevio = queryBuilder.queryForFirst();
        }catch(Exception e) {
            e.printStackTrace();
        }
        if (gallevio != null) {
            gallevio.setReceiverId(bean.getReceiverId());
            gallevio.setSenderId(bean.getSenderId());
            gallevio.setSendersName(bean.getSendersName());
            gallevio.setSendersImage(bean.getSendersImage());
            gallevio.setGallevioSentTime(bean.getGallevioSentTime());
            gallevio.setGallevioStatus(bean.getGallevioStatus());
            gallevio.setGallevioUrl(bean.getGallevioUrl());
            gallevio.setGallevioDate(bean.getGallevioDate());
            gallevio.setGallevioPathSdCard(bean.getGallevioPathSdCard());
            gallevio.setDownloadedStatus(bean.getDownloadedStatus());
            gallevioDao.update(gallevio);
        } else {
            gallevioDao.create(bean);
        }
    }
    
    /**
     * Deletes the record that matches bean's id and owner. Nothing happens if it is absent.
     */
    public void removeGallevio(GallevioBean bean) {
        gallevioDao = getRunTimeExceptionGallevioDao();
        QueryBuilder<GallevioBean, Long> queryBuilder = gallevioDao.queryBuilder();
        try {
            queryBuilder.where().eq("id", bean.getId()).and().eq("myUserId", bean.getMyUserId());
            GallevioBean gallevio = queryBuilder.queryForFirst();
            if (gallevio != null) {
                gallevioDao.delete(gallevio);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Checks that a record with bean's id and owner exists, then updates with the passed bean
     * itself. Every column is written from bean, not just the status, and ORMLite's update matches
     * the row by bean's id.
     */
    public void updateGallevioStatus(GallevioBean bean) {
        gallevioDao = getRunTimeExceptionGallevioDao();
        QueryBuilder<GallevioBean, Long> queryBuilder = gallevioDao.queryBuilder();
        try {
            queryBuilder.where().eq("id", bean.getId()).and().eq("myUserId", bean.getMyUserId());
            GallevioBean gallevio = queryBuilder.queryForFirst();
            if (gallevio != null) {
                gallevioDao.update(bean);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Reads the owner's records by descending id, removes expired ones, then reads them again.
     * Removal runs only when the first record, the one with the highest id, is not old by
     * LogsTimeHelper.isLogOld. Otherwise nothing is removed. Example: ids 9, 7 and 3 with only 3
     * old deletes 3 and returns 9 and 7. If 9 were old, all three would stay.
     */
    public List<GallevioBean> getRedcalls(long userId) {
        List<GallevioBean> list = new ArrayList<>();
        gallevioDao = getRunTimeExceptionGallevioDao();
        QueryBuilder<GallevioBean, Long> queryBuilder = gallevioDao.queryBuilder().orderBy("id", false);
        try {
            queryBuilder.where().eq("myUserId", userId);
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        
        // purge expired logs when the newest one is still current
        if(list!=null && list.size()>0 ){
            if(!LogsTimeHelper.isLogOld(list.get(0))){
                for(GallevioBean gallevio : list) {
                    if(LogsTimeHelper.isLogOld(gallevio)) {
                        removeGallevio(gallevio);
                    }
                }
            }
        }
        
        // The first result is discarded and replaced by a second query on the same builder. That
        // query keeps the descending order and reflects the removals above. If it fails, the
        // cleared list is returned empty.
        list.clear();
        
        try {
            queryBuilder.where().eq("myUserId", userId);
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        
        return list;
    }
    
    /**
     * Counts the owner's records with status MISSED by loading them and taking the size. Returns 0
     * when there are none or the query fails. The descending order has no effect on the count.
     */
    public int getRedcallsCount(long userId) {
        List<GallevioBean> list = new ArrayList<>();
        gallevioDao = getRunTimeExceptionGallevioDao();
        QueryBuilder<GallevioBean, Long> queryBuilder = gallevioDao.queryBuilder().orderBy("id", false);
        try {
            queryBuilder.where().eq("myUserId", userId).and().eq("gallevioStatus", RedcallConstants.GALLEVIO_STATUS.MISSED);
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return list.size();
    }
    
    /**
     * Closes the underlying helper and drops three cached DAOs, so later getter calls fetch them
     * again. dbhelper stays set, so getInstance keeps returning this same object after close.
     */
    @Override
    public void close() {
        super.close();
            userDao = null;
            groupDao = null;
            groupDetailDao =null;
    }
    
    

}
