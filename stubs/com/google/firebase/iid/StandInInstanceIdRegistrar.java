// Stand-in for Firebase's token service (Firebase's servers and Google Play services, which issue the instance-id
// token and can't be had here). A Firebase component registrar: FirebaseInstanceId.getInstance() then gives an
// instance of the served class whose getInstanceId()/getToken() answer with one token of this app instance.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;
import com.google.firebase.events.Subscriber;
import com.google.firebase.heartbeatinfo.HeartBeatInfo;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class StandInInstanceIdRegistrar implements ComponentRegistrar {

    @Override
    public List<Component<?>> getComponents() {
        return Collections.<Component<?>>singletonList(Component.builder(FirebaseInstanceId.class)
                .add(Dependency.required(FirebaseApp.class))
                .add(Dependency.required(Subscriber.class))
                .add(Dependency.required(UserAgentPublisher.class))
                .add(Dependency.required(HeartBeatInfo.class))
                .factory(new ComponentFactory<FirebaseInstanceId>() {
                    @Override
                    public FirebaseInstanceId create(ComponentContainer c) {
                        return new StandInInstanceId(c.get(FirebaseApp.class), c.get(Subscriber.class),
                                c.get(UserAgentPublisher.class), c.get(HeartBeatInfo.class));
                    }
                })
                .build());
    }

    static final class StandInInstanceId extends FirebaseInstanceId {
        /**
         * A random id made per object and never stored, so it changes with each new instance;
         * Firebase's real instance id persists across app restarts.
         */
        private final String id = UUID.randomUUID().toString();

        StandInInstanceId(FirebaseApp app, Subscriber subscriber, UserAgentPublisher publisher, HeartBeatInfo heartBeat) {
            super(app, subscriber, publisher, heartBeat, null);
        }

        @Override
        public Task<InstanceIdResult> getInstanceId() {
            return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
                @Override
                public String getId() {
                    return id;
                }

                @Override
                public String getToken() {
                    return StandInInstanceId.this.getToken();
                }
            });
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getToken() {
            // The token is built locally from the id here; the real one is issued by Firebase's
            // servers.
            return "token-" + id;
        }
    }
}
