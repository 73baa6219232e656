/*
 * Turns text with a '|' caret into what an assist needs. The constructor removes the caret, parses
 * with the server's parser version, and records the absolute offset, the statement-relative
 * offset, the token and the innermost fragment once. completions and hyperlinkResolver walk from
 * that fragment up its parents, skip the types the factory rejects, and configure the first match
 * with a new SQLAssistProvider on each call.
 */
package com.lanronia.talon.core.sqlassist;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.sql.model.ifaces.IFragmentManager;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.ifaces.IStatementContainer;
import com.lanronia.sql.parser.SQLParser;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.talon.core.sqlassist.completion.predictors.ICompletionPredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.PredictorFactory;
import com.lanronia.talon.core.sqlassist.exceptions.NoCompletionsAvailableException;
import com.lanronia.talon.core.sqlassist.exceptions.NoPredictorException;
import com.lanronia.talon.core.sqlassist.hyperlink.HyperlinkResolverFactory;
import com.lanronia.talon.core.sqlassist.hyperlink.IHyperlinkBuilder;
import com.lanronia.talon.core.sqlassist.hyperlink.IHyperlinkResolver;
import com.lanronia.talon.core.sqlassist.hyperlink.NoHyperlinkException;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;
import com.lanronia.talon.core.sqlassist.models.SQLAssistProvider;
import com.lanronia.talon.core.utils.BasicParserVersionSupport;

import java.util.Set;
import java.util.TreeSet;

/**
 * Does the editor's part for the tests: parses SQL text with a caret marked by "|", finds the
 * statement, token and fragment at the caret, and sets up the predictor or hyperlink resolver
 * for the innermost fragment type the factory knows.
 */
public final class SqlAtCaret
{
  public final ServerIdentifier server;
  public final IFragmentManager fragmentManager;
  public final int offset;
  public final int offsetInStatement;
  public final ITokenDescriptor token;
  public final ISQLFragment fragment;

  public SqlAtCaret(ServerIdentifier server, String textWithCaret)
  {
    this.server = server;
    // The text must contain '|': otherwise offset is -1 and substring(0, -1) throws
    // StringIndexOutOfBoundsException.
    offset = textWithCaret.indexOf('|');
    String text = textWithCaret.substring(0, offset) + textWithCaret.substring(offset + 1);
    fragmentManager = SQLParser.parse(text, BasicParserVersionSupport.getParserVersion(server));
    // The container is used without a null check, so the caret has to fall inside a statement.
    IStatementContainer container = SQLParser.getStatementAt(fragmentManager, offset);
    // A caret at 18 in a statement that starts at 10 gives 8.
    offsetInStatement = offset - SQLParser.getStatementOffset(container);
    token = SQLParser.getTokenAtCaret(container.getStatement(), offsetInStatement);
    fragment = SQLParser.getFragmentAtCaret(container.getStatement(), offsetInStatement);
  }

  /**
   * f may be an ancestor of the caret fragment, so the statement is derived from f, while the
   * token and offsets remain the caret's.
   */
  private void configure(ISQLAssist assist, ISQLFragment f)
  {
    assist.setSQLAssistProvider(new SQLAssistProvider(server));
    assist.setStatement(SQLParser.getEnclosingStatement(f));
    assist.setFragment(f);
    assist.setFragmentManager(fragmentManager);
    assist.setToken(token);
    assist.setOffset(offset);
    assist.setOffsetInStatement(offsetInStatement);
    assist.setCurrentCatalog(server.getConnectionDef().getCatalog());
  }

  /**
   * The completion texts at the caret; empty when the predictor has none.
   */
  public Set<String> completions() throws Exception
  {
    for (ISQLFragment f = fragment; f != null; f = f.getParent())
    {
      ICompletionPredictor predictor;
      try
      {
        predictor = PredictorFactory.getFactory().createPredictor(f.getType());
      }
      catch (NoPredictorException e)
      {
        continue;
      }
      configure(predictor, f);
      // The case-insensitive order sorts the texts and keeps only one of several that differ only
      // in case.
      Set<String> result = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
      try
      {
        // A predictor with nothing to offer yields an empty set rather than a try with the parent,
        // because the first fragment that has a predictor decides the answer.
        for (IETCompletionElement element : predictor.getCompletions())
        {
          result.add(element.getCompletion());
        }
      }
      catch (NoCompletionsAvailableException e)
      {
        // empty
      }
      return result;
    }
    // Reached only when no fragment up to the root has a predictor.
    return Set.of();
  }

  /**
   * The hyperlink resolver for the innermost fragment at the caret that has one.
   */
  public IHyperlinkResolver hyperlinkResolver() throws Exception
  {
    for (ISQLFragment f = fragment; f != null; f = f.getParent())
    {
      IHyperlinkBuilder builder;
      try
      {
        builder = HyperlinkResolverFactory.getFactory().createHyperlinkBuilder(f.getType());
      }
      catch (NoHyperlinkException e)
      {
        continue;
      }
      configure(builder, f);
      return builder.getHyperlinkResolver();
    }
    // Unlike completions, which return an empty set, the lack of any builder up to the root is
    // reported by throwing.
    throw new NoHyperlinkException();
  }
}
