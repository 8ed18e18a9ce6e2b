package com.kk.kkyuwen.activity;

class ConfigureBookEmptyPlaceholder {
}
