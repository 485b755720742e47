package com.tencent.msdk.db;

/**
 * Base of the platform SDK's table models. Each model keeps its rows in the database of
 * {@link DbManager}, whose onCreate makes the model's table.
 */
public abstract class BaseDBModel {
}
