/*
 * Applies the same small and large push icons, looked up by drawable name, to notification
 * builders and to local progress notifications.
 */
package kr.co.seltetro.momak;

import android.content.Context;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.zalvovan.util.Utils;

import kr.co.seltetro.notification.progress.LocalNotificationProgress;

public class PushCommon
{
	public static final String COLOUR_ICON_NAME = "icon";
	public static final String BASE_ICON_NAME = "push_icon";
	
	/**
	 * Small icon and large bitmap both come from drawable names, so both drawables must exist in
	 * the app's resources.
	 */
	public static void SetBuilderCommon(Context context, NotificationCompat.Builder builder)
	{
        builder.setSmallIcon(GetBaseIcon(context));
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), GetColourIcon(context)));
	}

	public static int GetBaseIcon(Context context)
	{
		return Utils.getDrawableId(context, BASE_ICON_NAME);
	}

	public static int GetColourIcon(Context context)
	{
		return Utils.getDrawableId(context, COLOUR_ICON_NAME);
	}
	
	/**
	 * Gives a progress notification the context, tap target class and the same icon pair used by
	 * SetBuilderCommon.
	 */
	public static void SetLocalNotificationProgress(Context context, Class<?> intentClass, LocalNotificationProgress notify)
	{
		notify.setContext(context);
		notify.setIntentClass(intentClass);
		notify.setIcon(GetBaseIcon(context));
		notify.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), GetColourIcon(context)));      
	}
}
