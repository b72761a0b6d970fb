/*
 * Stand-in for Firebase Messaging (push service, not rebuilt here): FirebaseMessaging.
 * No server is contacted. The token is a random id made once per process, and topic
 * subscriptions are only remembered. Results are real, already-completed Tasks from
 * play-services-tasks.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {

    private static final String TOKEN = UUID.randomUUID().toString();
    private static final Set<String> TOPICS = Collections.synchronizedSet(new HashSet<String>());
    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * A task already completed with this process's token.
     */
    public Task<String> getToken() {
        return Tasks.forResult(TOKEN);
    }

    /**
     * Records the topic and returns a task already completed.
     */
    public Task<Void> subscribeToTopic(String topic) {
        TOPICS.add(topic);
        return Tasks.forResult(null);
    }
}
