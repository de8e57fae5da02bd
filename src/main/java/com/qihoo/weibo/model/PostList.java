package com.qihoo.weibo.model;

import java.util.ArrayList;

public class PostList extends ArrayList implements Model {
}
