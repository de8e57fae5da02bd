/*
 * Lets a parsed list travel through RequestCallback as a Model; elements are untyped, and callers
 * cast them.
 */
package com.qihoo.weibo.model;

import java.util.ArrayList;

public class ModelList extends ArrayList implements Model {
}
