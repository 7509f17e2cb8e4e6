/*
 * Loads images on a shared pool of three worker threads and returns each result through an Android
 * Handler. Callers take the single instance from getInstance() and call execute() once per image.
 * Each call queues a task that fetches the drawable through DrawableManager, substitutes a bundled
 * drawable on any exception, and posts one Message whose obj is the drawable.
 */
package ie.velvinor.lx.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import ie.velvinor.lx.R;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class  ImageLoaderExecutor {
    private static ImageLoaderExecutor imageLoaderExecutor;
    private static ThreadPoolExecutor threadPoolExecutor;
    private static LinkedBlockingQueue blockingQueue = new LinkedBlockingQueue();

    private ImageLoaderExecutor(){
        // Core and maximum size are both 3, so at most three loads run at once and later ones wait
        // in the unbounded queue in arrival order.
        threadPoolExecutor = new ThreadPoolExecutor(3, 3,
                60L, TimeUnit.SECONDS, blockingQueue);
    }

    public  synchronized static ImageLoaderExecutor getInstance(){
        if(imageLoaderExecutor == null){
            imageLoaderExecutor = new ImageLoaderExecutor();

        }
        return imageLoaderExecutor;
    }

    public void execute(String imageUrl, Handler imageLoadHandler, Context context) {
        ImageLoaderTask imageLoaderTask = new ImageLoaderTask(imageUrl, imageLoadHandler, context);
        threadPoolExecutor.execute(imageLoaderTask);
    }

    public boolean awaitTermination() throws InterruptedException{
        return threadPoolExecutor.awaitTermination(60, TimeUnit.SECONDS);
    }

    public void shutdown(){
        threadPoolExecutor.shutdown();
    }


    class ImageLoaderTask implements Runnable {
        private Handler handler;
        private String imageUrl;
        private Context context;

        public ImageLoaderTask(String imageUrl, Handler handler, Context context) {
            this.handler = handler;
            this.imageUrl = imageUrl;
            this.context = context;
        }

        @Override
        public void run() {
            Drawable drawable =  null;
            DrawableManager drawableManager = DrawableManager.getInstance();
            Message message = new Message();
            try {
                drawable = drawableManager.fetchDrawable(imageUrl, context);
            } catch (Exception e) {
                drawable = context.getResources().getDrawable(R.drawable.property);
                e.printStackTrace();
            }finally {
                message.obj = drawable;
                handler.sendMessage(message);
            }
        }
    }
}
