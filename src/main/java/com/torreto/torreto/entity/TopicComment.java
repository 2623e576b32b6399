package com.torreto.torreto.entity;

import java.util.ArrayList;

/**
 * A comment on a topic with the replies to it.
 */
public class TopicComment {

	private String commentId;
	private String comment;
	private PublishUser publishUser;
	private ArrayList<ChildCommentList> childCommentList;

	/**
	 * A reply to a comment, from publishUser to targetUser.
	 */
	public static class ChildCommentList {

		private String comment;
		private PublishUser publishUser;
		private PublishUser targetUser;

		public String getComment() {
			return comment;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		public PublishUser getPublishUser() {
			return publishUser;
		}

		public void setPublishUser(PublishUser publishUser) {
			this.publishUser = publishUser;
		}

		public PublishUser getTargetUser() {
			return targetUser;
		}

		public void setTargetUser(PublishUser targetUser) {
			this.targetUser = targetUser;
		}
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public PublishUser getPublishUser() {
		return publishUser;
	}

	public void setPublishUser(PublishUser publishUser) {
		this.publishUser = publishUser;
	}

	public ArrayList<ChildCommentList> getChildCommentList() {
		return childCommentList;
	}

	public void setChildCommentList(ArrayList<ChildCommentList> childCommentList) {
		this.childCommentList = childCommentList;
	}
}
