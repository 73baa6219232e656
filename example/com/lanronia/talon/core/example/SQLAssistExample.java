/*
 * Runs one SQL-assist request from the command line. It first reads the server version over a
 * short-lived JDBC connection, then builds and connects a ServerIdentifier, wraps it in an
 * SQLAssistProvider and installs the native object index facade. The schemapath command needs no
 * parsing. Every other command removes the '|' caret, parses the SQL and finds the statement at
 * the caret, and validate passes that whole statement to the semantic validator. For complete and
 * link, the loop climbs from the innermost fragment at the caret through its parents until the
 * factory yields a predictor or hyperlink builder, and setUp gives that object the caret's
 * context.
 */
package com.lanronia.talon.core.example;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.objectindex.ObjectIndex;
import com.lanronia.sql.model.ifaces.IFragmentManager;
import com.lanronia.sql.model.ifaces.ISQLFragment;
import com.lanronia.sql.model.ifaces.IStatementContainer;
import com.lanronia.sql.parser.SQLParser;
import com.lanronia.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.talon.core.framework.SQLProblem;
import com.lanronia.talon.core.nativeutils.CPPIETObjectIndexFacade;
import com.lanronia.talon.core.objectindex.ETObjectIndexFacadeContainer;
import com.lanronia.talon.core.semantics.SQLStatementSemanticValidator;
import com.lanronia.talon.core.sqlassist.ISQLAssist;
import com.lanronia.talon.core.sqlassist.Messages;
import com.lanronia.talon.core.sqlassist.completion.predictors.ICompletionPredictor;
import com.lanronia.talon.core.sqlassist.completion.predictors.PredictorFactory;
import com.lanronia.talon.core.sqlassist.exceptions.NoPredictorException;
import com.lanronia.talon.core.sqlassist.exceptions.SQLAssistException;
import com.lanronia.talon.core.sqlassist.hyperlink.HyperlinkRegion;
import com.lanronia.talon.core.sqlassist.hyperlink.HyperlinkResolverFactory;
import com.lanronia.talon.core.sqlassist.hyperlink.IHyperlinkBuilder;
import com.lanronia.talon.core.sqlassist.hyperlink.NoHyperlinkException;
import com.lanronia.talon.core.sqlassist.hyperlink.SQLObjectHyperlink;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;
import com.lanronia.talon.core.sqlassist.models.SQLAssistProvider;
import com.lanronia.talon.core.utils.BasicParserVersionSupport;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;

/**
 * The IDE's part, in short: connects, parses the SQL text in which '|' marks the caret, and asks
 * the SQL-assist core for completions, hyperlinks, semantic problems or the schema path.
 * <p>
 * Arguments: command (complete, link, validate or schemapath) and SQL text. System properties
 * talon.url (default: the local PostgreSQL database test), talon.type (default POSTGRESQL) and
 * talon.version (default: the version the server reports).
 */
public class SQLAssistExample
{
  public static void main(String[] args) throws Exception
  {
    // With no arguments the command is schemapath, which is the one command that ignores the text,
    // so the empty default text is never parsed.
    String command = args.length > 0 ? args[0] : "schemapath"; //$NON-NLS-1$
    String text = args.length > 1 ? args[1] : ""; //$NON-NLS-1$
    EnumServerType type = EnumServerType.valueOf(System.getProperty("talon.type", "POSTGRESQL")); //$NON-NLS-1$ //$NON-NLS-2$
    String url = System.getProperty("talon.url", "jdbc:postgresql://localhost:5432/test?user=postgres"); //$NON-NLS-1$ //$NON-NLS-2$

    // An empty talon.version means the version the server reports is used; try-with-resources
    // closes that connection before the identifier opens its own.
    String versionText = System.getProperty("talon.version", ""); //$NON-NLS-1$ //$NON-NLS-2$
    try (Connection connection = DriverManager.getConnection(url))
    {
      versionText = versionText.isEmpty() ? connection.getMetaData().getDatabaseProductVersion() : versionText;
    }
    ServerVersion version = ServerVersion.V(versionText);
    ServerIdentifier server = new ServerIdentifier("example", type, version, url, null, null); //$NON-NLS-1$
    server.connect();
    SQLAssistProvider provider = new SQLAssistProvider(server);
    // The facade container is filled before any parse, validation or predictor call that consults
    // the object index.
    ETObjectIndexFacadeContainer.initialize(new CPPIETObjectIndexFacade(ObjectIndex.getInstance().getNativeInstance()));

    if ("schemapath".equals(command)) //$NON-NLS-1$
    {
      System.out.println(Arrays.toString(provider.getSchemaPath(null)));
      return;
    }

    // caret is -1 when the text has no '|', and sql is then the text unchanged; for "SELECT * FROM
    // t|", caret is 15 and sql is "SELECT * FROM t".
    int caret = text.indexOf('|');
    String sql = caret < 0 ? text : text.substring(0, caret) + text.substring(caret + 1);
    IFragmentManager manager = SQLParser.parse(sql, BasicParserVersionSupport.getParserVersion(server));
    // Math.max makes a missing caret look up the statement at offset 0, so validate still works on
    // caret-free text; complete and link reject a missing caret further down.
    IStatementContainer container = SQLParser.getStatementAt(manager, Math.max(caret, 0));
    if (null == container)
    {
      System.out.println(Messages.SQLCompletionEngine_noTokenAtOffset);
      return;
    }
    if ("validate".equals(command)) //$NON-NLS-1$
    {
      for (SQLProblem problem : new SQLStatementSemanticValidator().performValidation(provider, container, server.getConnectionDef().getCatalog()))
      {
        System.out.println(problem.getMessage() + " at " + problem.getOffset() + ", length " + problem.getLength()); //$NON-NLS-1$ //$NON-NLS-2$
      }
      return;
    }

    ISQLFragment statement = container.getStatement();
    // The caret relative to the statement's start: a caret at 20 in a statement that starts at 12
    // gives 8.
    int offsetInStatement = caret - SQLParser.getStatementOffset(container);
    ITokenDescriptor token = SQLParser.getTokenAtCaret(statement, offsetInStatement);
    // Both complete and link need a real caret and a token under it, so either one missing ends
    // the run with the same message as a missing statement.
    if (caret < 0 || null == token)
    {
      System.out.println(Messages.SQLCompletionEngine_noTokenAtOffset);
      return;
    }
    // The innermost fragment at the caret that the factory has a predictor or resolver for.
    for (ISQLFragment fragment = SQLParser.getFragmentAtCaret(statement, offsetInStatement); ; fragment = fragment.getParent())
    {
      try
      {
        if ("complete".equals(command)) //$NON-NLS-1$
        {
          ICompletionPredictor predictor = PredictorFactory.getFactory().createPredictor(fragment.getType());
          setUp(predictor, provider, fragment, manager, token, caret, offsetInStatement, server.getConnectionDef().getCatalog());
          for (IETCompletionElement completion : predictor.getCompletions())
          {
            // An element without a model is printed as a keyword; otherwise the model's type is
            // printed.
            System.out.println(completion.getCompletion() + " (" //$NON-NLS-1$
                + (completion.getModel() == null ? "keyword" : completion.getModel().getType()) + ")"); //$NON-NLS-1$ //$NON-NLS-2$
          }
        }
        else
        {
          IHyperlinkBuilder builder = HyperlinkResolverFactory.getFactory().createHyperlinkBuilder(fragment.getType());
          setUp(builder, provider, fragment, manager, token, caret, offsetInStatement, server.getConnectionDef().getCatalog());
          // The region is read once and printed with every resolved link.
          HyperlinkRegion region = builder.getHyperlinkResolver().getHyperlinkRegion();
          for (SQLObjectHyperlink link : builder.getHyperlinkResolver().resolveHyperlink())
          {
            System.out.println(link.getObjectIdentifier() + " at " + region.getOffset() + ", length " + region.getLength()); //$NON-NLS-1$ //$NON-NLS-2$
          }
        }
        // The first fragment that has a predictor or builder decides the output; its parents are
        // not tried, even when it printed nothing.
        return;
      }
      catch (NoPredictorException | NoHyperlinkException e)
      {
        // Either exception sends the loop on to the parent fragment; at the root the message is
        // printed and the run stops, which is what ends this otherwise unbounded loop.
        if (null == fragment.getParent())
        {
          System.out.println(e.getMessage());
          return;
        }
      }
      catch (SQLAssistException e)
      {
        // Any other assist failure ends the run at once instead of trying the parent.
        System.out.println(e.getMessage());
        return;
      }
    }
  }

  /**
   * Completion predictors and hyperlink builders are both ISQLAssist, so one method sets them up.
   * The statement is derived from the chosen fragment, so it follows the fragment as the loop
   * climbs, while the token and both offsets stay those of the caret.
   */
  private static void setUp(ISQLAssist assist, SQLAssistProvider provider, ISQLFragment fragment,
      IFragmentManager manager, ITokenDescriptor token, int offset, int offsetInStatement, String catalog)
  {
    assist.setSQLAssistProvider(provider);
    assist.setStatement(SQLParser.getEnclosingStatement(fragment));
    assist.setFragment(fragment);
    assist.setFragmentManager(manager);
    assist.setToken(token);
    assist.setOffset(offset);
    assist.setOffsetInStatement(offsetInStatement);
    assist.setCurrentCatalog(catalog);
  }
}
