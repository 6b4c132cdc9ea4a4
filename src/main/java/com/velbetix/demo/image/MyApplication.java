package com.velbetix.demo.image;

import android.app.Application;

public class MyApplication extends Application {
}
