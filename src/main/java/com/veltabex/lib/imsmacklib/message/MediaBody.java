/*
 * Base for file-backed bodies; localPath starts as "", not null.
 */
package com.veltabex.lib.imsmacklib.message;

public abstract class MediaBody extends MessageBody {
    protected String localPath = "";
}
