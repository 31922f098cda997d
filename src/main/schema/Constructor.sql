-- Schema of assets/databases/Constructor.db (built from this file by build/generate.sh).
-- It stands at DatabaseHelper's DATABASE_VERSION 17, so a new install runs no upgrade step.
PRAGMA user_version = 17;

CREATE TABLE "UpdateTimes" (
    "file_name" TEXT PRIMARY KEY NOT NULL UNIQUE,
    "update_time" TEXT,
    "server_update_time" TEXT,
    "server_file_size" INTEGER,
    "local" INTEGER DEFAULT 1);

CREATE TABLE "Notifications" (
    "id" TEXT PRIMARY KEY NOT NULL UNIQUE,
    "is_sent" INTEGER DEFAULT 0,
    "send_time" TEXT);

CREATE TABLE "Tools" (
    "id" INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,
    "name" TEXT,
    "inventory_number" TEXT,
    "photo" TEXT,
    "deleted" INTEGER DEFAULT (0),
    "forcibly_added" INTEGER DEFAULT 0,
    "forcibly_deleted" INTEGER DEFAULT 0);

CREATE TABLE "Reports" (
    "id" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
    "action_id" INTEGER,
    "tools_ids" TEXT,
    "other_person" TEXT,
    "date" TEXT,
    "action_confirmed" INTEGER,
    "is_sent" INTEGER DEFAULT (0));

CREATE TABLE "NotificationTags" (
    "tag" TEXT PRIMARY KEY NOT NULL UNIQUE,
    "text" TEXT,
    "user_choice" INTEGER DEFAULT (0),
    "date" TEXT);

CREATE TABLE "HelpOverlays" (
    "id" TEXT PRIMARY KEY NOT NULL UNIQUE,
    "is_shown" INTEGER DEFAULT 0);

CREATE TABLE "SweetTeaOrders" (
    "code" TEXT NOT NULL,
    "name" TEXT,
    "price" DOUBLE,
    "order_count" DOUBLE,
    "left_in_shop" DOUBLE,
    "order_unit" TEXT,
    "user_note" TEXT,
    "date" INTEGER DEFAULT (-1),
    "is_sent" INTEGER,
    "basket_id" TEXT,
    "created_and_moved" DOUBLE,
    "moved_from_exists" DOUBLE,
    "department_id" TEXT,
    "id" TEXT,
    PRIMARY KEY ("code", "date", "basket_id", "department_id"));

CREATE TABLE "SweetTeaDates" (
    "id" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
    "date" TEXT,
    "basket_id" TEXT);

CREATE TABLE "PhotoInfos" (
    "id" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,
    "name" TEXT,
    "comment" TEXT,
    "child_id" INTEGER,
    "tag" TEXT,
    "location_name" TEXT,
    "latitude" DOUBLE,
    "longitude" DOUBLE,
    "age" TEXT);

CREATE TABLE "ChildrenInfos" (
    "id" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,
    "name" TEXT,
    "date_of_birth" TEXT,
    "parent_id" TEXT);

CREATE TABLE "ItemsInfo" (
    "item_id" TEXT,
    "xml_name" TEXT,
    "has_hover" BOOL);

CREATE TABLE "FieldsInfo" (
    "file_name" TEXT NOT NULL,
    "field_id" TEXT NOT NULL,
    "consecutive_number" INTEGER NOT NULL DEFAULT 0,
    "type" TEXT NOT NULL,
    "value" TEXT,
    PRIMARY KEY ("file_name", "field_id", "consecutive_number", "type"));

CREATE TABLE "Remains" (
    "code" TEXT,
    "product" TEXT,
    "price" DOUBLE DEFAULT 0,
    "measure" TEXT,
    "count" DOUBLE DEFAULT 0,
    "store" TEXT,
    "description" TEXT,
    "category_id" TEXT,
    "category_name" TEXT);
