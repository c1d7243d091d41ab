package de.galvevel.ixvinix.variables;

import de.galvevel.ixvinix.entity.variable.Variable;

import freemarker.cache.NullCacheStorage;
import freemarker.cache.TemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.ObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;
import freemarker.template.TemplateHashModel;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Expand basic {@link de.galvevel.ixvinix.variables.VariableManager} with Freemarker interfaces and a Freemarker
 * configuration.
 */
public class FmVariableManager extends VariableManager implements TemplateHashModel, TemplateLoader {

  /**
   * The same compatibility level also chooses the object wrapper in get().
   */
  private Configuration fmConfig = new Configuration(Configuration.VERSION_2_3_29);

  /**
   * outer may be null, as the no-argument constructor passes.
   */
  public FmVariableManager(VariableManager outer) {
    super(outer);
    // Directives are written as [#if] rather than <#if>, so angle brackets in template text stay
    // plain text.
    this.fmConfig.setTagSyntax(Configuration.SQUARE_BRACKET_TAG_SYNTAX);
    // Template names resolve to variable values, so an [#include "x"] inserts the value of
    // variable x.
    this.fmConfig.setTemplateLoader(this);
    this.fmConfig.setCacheStorage(new NullCacheStorage());
    // Template errors reach the caller of processTemplate as exceptions instead of being written
    // into the output.
    this.fmConfig.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
    // The exception already goes to the caller, so FreeMarker does not log it as well.
    this.fmConfig.setLogTemplateExceptions(false);
  }

  public FmVariableManager() {
    this(null);
  }

  /**
   * @return the fmConfig
   */
  public Configuration getFmConfig() {
    return this.fmConfig;
  }

  /* (non-Javadoc)
   * @see freemarker.template.TemplateHashModel#get(java.lang.String)
   */
  @Override
  public TemplateModel get(String name) throws TemplateModelException {
    ObjectWrapper ow = Configuration.getDefaultObjectWrapper(fmConfig.getIncompatibleImprovements());
    Variable var = findVariable(name);
    Object value = var == null ? "null" : var.getVariableValue();
    // With a null model FreeMarker treats the name as undefined, so ${x} fails unless a default
    // such as x! is given.
    // fixme: check whether the function should return null or an error.
    return var == null ? null : ow.wrap(value);
  }

  /* (non-Javadoc)
   * @see freemarker.template.TemplateHashModel#isEmpty()
   */
  @Override
  public boolean isEmpty() throws TemplateModelException {
    return !this.hasVariables();
  }

  /* (non-Javadoc)
   * @see freemarker.cache.TemplateLoader#closeTemplateSource(java.lang.Object)
   */
  @Override
  public void closeTemplateSource(Object source) throws IOException {
    /* stub. not required here */
  }

  /* (non-Javadoc)
   * @see freemarker.cache.TemplateLoader#findTemplateSource(java.lang.String)
   */
  @Override
  public Object findTemplateSource(String name) throws IOException {
    Variable var = findVariable(name);
    return var == null ? null : var.getVariableValue();
  }

  /* (non-Javadoc)
   * @see freemarker.cache.TemplateLoader#getLastModified(java.lang.Object)
   */
  @Override
  public long getLastModified(Object templateSource) {
    return 0; // no caching. Return the same value always.
  }

  /* (non-Javadoc)
   * @see freemarker.cache.TemplateLoader#getReader(java.lang.Object, java.lang.String)
   */
  @Override
  public Reader getReader(Object templateSource, String encoding) throws IOException {

    // Only based on String variables.
    if (templateSource instanceof String) {
      // Only String variable values can be read as template text.
      return new StringReader((String) templateSource);
    } else {
      return null;
    }
  }

  public String processTemplate(String srcString) throws IOException, TemplateException {
    // Each call parses the text anew outside the configuration's template cache, and "inline"
    // names this template in error messages.
    Template temp = new Template("inline", srcString, getFmConfig());

    try (Writer out = new StringWriter()) {
      // This object is the data model, so every ${name} is looked up through get().
      temp.process(this, out);
      return out.toString();
    }
  }

}
