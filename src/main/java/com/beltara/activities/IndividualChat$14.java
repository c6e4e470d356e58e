package com.beltara.activities;

import com.beltara.interfaces.PublishInterface;
import com.beltara.models.PostDataColumns;

/**
 * Publish callback for one chat message. On success it marks that message's UUID as uploaded in
 * the owning IndividualChat.
 */
class IndividualChat$14 implements PublishInterface {
    final IndividualChat this$0;
    final PostDataColumns val$message;

    IndividualChat$14(IndividualChat this$0, PostDataColumns val$message) {
        this.this$0 = this$0;
        this.val$message = val$message;
    }

    @Override // com.beltara.interfaces.PublishInterface
    public void onSuccess() {
        this.this$0.markAsUploaded(this.val$message.getUuid());
    }
}
