package com.app.redcall.database;

public class DatabaseConstants {
    

    public static final String DATABASE_NAME = "GALLEVIO.sqlite";
    /**
     * Raising this makes onUpgrade drop and recreate the gallevio table.
     */
    public static final int DATABASE_VERSION = 13;
}
