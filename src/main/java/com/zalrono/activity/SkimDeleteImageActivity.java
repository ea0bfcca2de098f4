package com.zalrono.activity;

import com.garlalia.core.activity.BaseActivity;

public class SkimDeleteImageActivity extends BaseActivity {
}
