package com.lanreren.nlp.lang;

/**
 * An item that the semantic tools place in a group: its embedding and its group.
 */
public interface SemanticMetadataMutable {

  EVector getEmbedding();

  int getGroupId();

  void setGroupId(int groupId);
}
