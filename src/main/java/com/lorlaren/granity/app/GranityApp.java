/*
 * Holds the application class and a static routine that configures the process-wide Universal
 * Image Loader singleton. The configuration covers its caching and queueing behaviour.
 */
package com.lorlaren.granity.app;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * 应用入口
 */
public class GranityApp extends Application {

    /**
     * 初始化 Universal Image Loader；再次调用时保留第一次的配置
     */
    public static void initImageLoader(Context context) {
        // Loader threads run two steps below normal priority, and the memory cache keeps only one
        // size per image. Disk cache files are named by MD5 hash, and the most recently queued
        // task is served first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
