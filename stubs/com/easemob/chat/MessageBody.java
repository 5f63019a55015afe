// Stand-in for the EaseMob chat SDK 2.x's MessageBody (not served by any registry).
package com.easemob.chat;

public abstract class MessageBody {
}
