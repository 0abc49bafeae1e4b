package com.zendania.ui;

public class AppGlobals extends AppData {
}
