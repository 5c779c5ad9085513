/*
 * On each broadcast, while the device is online, resends every frame stored in the default Realm
 * by starting one UdpService.BufferTask per frame on the shared thread pool.
 */
package com.weldavel.my_passengers_bus.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.weldavel.my_passengers_bus.models.UdpFrame;
import com.weldavel.my_passengers_bus.utils.connection.VolleyService;

import io.realm.Realm;
import io.realm.RealmResults;

public class BufferReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(!VolleyService.getInstance().isOnline())return;
        Realm realm = Realm.getDefaultInstance();
        RealmResults<UdpFrame>results =  realm.where(UdpFrame.class).findAll();
        if(results==null||results.isEmpty()){
            realm.close();
            return;
        }

        for(UdpFrame frame:results){
            // Only the realm id and the serialized text are handed to the task, built here before
            // realm.close, because Realm objects are tied to the thread and instance that loaded
            // them.
            new UdpService.BufferTask(frame.getRealmId(), frame.toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        realm.close();
    }
}
