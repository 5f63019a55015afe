// Stand-in for the Umeng push SDK's ITagManager (not served in a usable form): only its Result type.
package com.umeng.message.common.inter;

public interface ITagManager {
    class Result {
    }
}
