/*
 * A BBSComment under another type name, adding no fields or methods.
 */
package com.welvora.model.BBS;

public class BBSCommentSend extends BBSComment {
}
