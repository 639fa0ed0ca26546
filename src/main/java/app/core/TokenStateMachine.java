/*
 * Tracks one request at a time by id and key, with every method holding the object's lock. start
 * records a new request. finish, markFailed and claim act only while the given id still matches,
 * so calls for a superseded request change nothing. isUsable gates reuse by key and state.
 */
package app.core;

import java.util.Objects;

// States: 1 reset, 2 started, 3 finished and confirmed, 4 finished unconfirmed, 5 failed
public final class TokenStateMachine {
   public long createdAt;
   public String requestKey;
   public long requestId;
   public long ownerId;
   public long ownerGeneration;
   public int state;

   /**
    * Returns to state 1 with id -1 and no key.
    */
   public final synchronized void centerYPixels() {
      this.requestId = -1L;
      this.requestKey = null;
      this.state = 1;
   }

   public final synchronized void start(long requestId, String key) {
      this.requestId = requestId;
      this.requestKey = key;
      this.state = 2;
   }

   public final synchronized void finish(long requestId, boolean confirmed) {
      if (this.requestId == requestId) {
         byte state;
         if (confirmed) {
            state = 3;
         } else {
            state = 4;
         }

         this.state = state;
      }
   }

   /**
    * Keys compare with Objects.equals, so two nulls match. Started and unconfirmed results always
    * pass; a confirmed one passes only when checkConfirmed is true.
    */
   public final synchronized boolean isUsable(String key, boolean checkConfirmed) {
      if (!Objects.equals(this.requestKey, key)) {
         return false;
      } else {
         int currentState = this.state;
         return currentState == 2 || currentState == 4 || currentState == 3 && checkConfirmed;
      }
   }

   public final synchronized void markFailed(long requestId) {
      if (this.requestId == requestId) {
         this.state = 5;
      }

   }

   public final synchronized boolean isFinished(long requestId) {
      if (this.requestId == requestId) {
         int currentState = this.state;
         if (currentState == 3 || currentState == 4) {
            return true;
         }
      }

      return false;
   }

   /**
    * Succeeds only for a started request that has no key, then resets, so a second claim for the
    * same id fails.
    */
   public final synchronized boolean claim(long requestId) {
      if (this.isStarted(requestId) && this.requestKey == null) {
         this.centerYPixels();
         return true;
      } else {
         return false;
      }
   }

   public final synchronized boolean isStarted(long requestId) {
      return this.requestId == requestId && this.state == 2;
   }

   public final synchronized boolean matches(long owner, long generation) {
      return this.ownerId == owner && this.ownerGeneration == generation;
   }
}
