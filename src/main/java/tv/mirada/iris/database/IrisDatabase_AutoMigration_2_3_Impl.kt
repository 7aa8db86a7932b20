package tv.mirada.iris.database

import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Version 2 to 3: the Profile table loses the column `default` (IrisDatabase.RemoveDefaultAutoMigration)
 * and gains `automatic` with DEFAULT 0. SQLite cannot drop a column here, so the table is copied into
 * a new one of the version 3 shape, which then takes the old one's name.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION"])
public class IrisDatabase_AutoMigration_2_3_Impl : Migration {
  private val callback: AutoMigrationSpec = IrisDatabase.RemoveDefaultAutoMigration()

  public constructor() : super(2, 3)

  public override fun migrate(db: SupportSQLiteDatabase) {
    db.execSQL("CREATE TABLE IF NOT EXISTS `_new_Profile` (`id` TEXT NOT NULL, `avatar_id` TEXT, `image_link` TEXT, `audio_lang` TEXT, `name` TEXT, `last_modified` TEXT NOT NULL, `type` TEXT NOT NULL, `parental_rating` INTEGER, `is_parental_control_enabled` INTEGER NOT NULL, `subtitles_lang` TEXT, `is_purchase_pin_required` INTEGER NOT NULL, `is_pin_required` INTEGER NOT NULL, `pin_code` TEXT, `is_adult_content_enabled` INTEGER NOT NULL, `is_new_app_blocking_enabled` INTEGER NOT NULL, `blocked_apps` TEXT, `channel_preferences` TEXT, `automatic` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))")
    db.execSQL("INSERT INTO `_new_Profile` (`id`,`avatar_id`,`image_link`,`audio_lang`,`name`,`last_modified`,`type`,`parental_rating`,`is_parental_control_enabled`,`subtitles_lang`,`is_purchase_pin_required`,`is_pin_required`,`pin_code`,`is_adult_content_enabled`,`is_new_app_blocking_enabled`,`blocked_apps`,`channel_preferences`) SELECT `id`,`avatar_id`,`image_link`,`audio_lang`,`name`,`last_modified`,`type`,`parental_rating`,`is_parental_control_enabled`,`subtitles_lang`,`is_purchase_pin_required`,`is_pin_required`,`pin_code`,`is_adult_content_enabled`,`is_new_app_blocking_enabled`,`blocked_apps`,`channel_preferences` FROM `Profile`")
    db.execSQL("DROP TABLE `Profile`")
    db.execSQL("ALTER TABLE `_new_Profile` RENAME TO `Profile`")
    callback.onPostMigrate(db)
  }
}
