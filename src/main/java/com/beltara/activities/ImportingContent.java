package com.beltara.activities;

/**
 * The import screen opened from My Content and the document list: picks a file (Dropbox or Google
 * Drive) and uploads it with a progress notification, as MyContentImportingContent does.
 */
public class ImportingContent extends MyContentImportingContent {
}
